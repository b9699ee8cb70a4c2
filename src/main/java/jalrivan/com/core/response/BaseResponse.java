/*
 * Common result object passed to the handler callbacks. It pairs the command it answers with a
 * success flag and an optional DIException. Subclasses add typed payload fields and pass these
 * three values up through this constructor. The static getResponse factories build plain instances
 * when no payload is needed.
 */
package jalrivan.com.core.response;

import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.util.DIException;

public class BaseResponse {

    protected boolean status = false;
    protected DIException error;
    protected CommandKit commandKit;


    public BaseResponse(CommandKit commandKit, boolean success, DIException error) {
        this.commandKit = commandKit;
        this.status = success;
        this.error = error;
    }

    public boolean getStatus() {
        return status;
    }

    public DIException getError() {
        return error;
    }

    /**
     * Shortcut for a failed result: the status is always false here, so it suits reporting an
     * error.
     */
    public static BaseResponse getResponse(CommandKit commandKit, DIException error){
        return BaseResponse.getResponse(commandKit, false, error);
    }

    public static BaseResponse getResponse(CommandKit commandKit, boolean success, DIException error){
        BaseResponse response = new BaseResponse(commandKit, success, error);
        return response;
    }

    public CommandKit getCommandKit() {
        return commandKit;
    }

    @Override
    public String toString() {
        // Reads commandKit directly, so a response built with a null command throws
        // NullPointerException here.
        String str = "command Id : " + String.valueOf(commandKit.getCommandId());
        str += ", command Key : " + String.valueOf(commandKit.getCommandId());

        return str;
    }

}
