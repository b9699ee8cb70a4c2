/*
 * Holds the serial-number reply's three text fields; the factory creates an empty successful
 * response, and the setters fill it in afterwards.
 */
package jalrivan.com.core.response;

import jalrivan.com.core.enumeration.CommandKit;
import jalrivan.com.core.util.DIException;

/**
 * Serial number reply: part number, 12-digit serial and the FGSNID built from them.
 */
public class DevicSNNumberResponse extends BaseResponse {
    private String pn;
    private String snid;
    private String fgsnid;

    public DevicSNNumberResponse(CommandKit commandKit, boolean success, DIException error) {
        super(commandKit, success, error);
    }

    /**
     * The response starts with success true, no error, and all three fields null until the decoder
     * sets them.
     */
    public static DevicSNNumberResponse getResponse() {
        return new DevicSNNumberResponse(CommandKit.SNNumber, true, null);
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public void setSnid(String snid) {
        this.snid = snid;
    }

    public void setFgsnid(String fgsnid) {
        this.fgsnid = fgsnid;
    }

    @Override
    public String toString() {
        // Unset fields print as the text null, for example "pn: null, snid: null, fgsnid: null".
        return "pn: " + pn + ", snid: " + snid + ", fgsnid: " + fgsnid;
    }
}
