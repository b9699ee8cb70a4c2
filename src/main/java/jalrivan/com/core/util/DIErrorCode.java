package jalrivan.com.core.util;

/**
 * Lists the failure kinds the core layer reports. Each constant maps to a numeric code through
 * getErrorCode and to a text through getMessage, and DIException reads both when it is built from
 * a constant.
 */
public enum DIErrorCode {
    Default,
    NoResponse,
    ResponseError,
    NotFound,
    DatabaseError,
    PhoneIsUsed,
    EmailIsUsed,
    PhoneNotFound,
    CodeError,
    CallbackRequired,
    CommandError,
    BindFailure,
    UnBindFailure,
    CommandNull,
    BluetoothFail, SettingAlarmFailed, RemoveAlarmFailed,CancelInviteFail;

    /**
     * Default and CodeError have no case and fall through to 500. Most constants map into 501 to
     * 513, while PhoneIsUsed, EmailIsUsed and PhoneNotFound return much larger values.
     */
    public int getErrorCode() {
        switch (this) {
            case NoResponse:
                return 501;
            case CommandError:
                return 502;
            case BindFailure:
                return 503;
            case UnBindFailure:
                return 504;
            case ResponseError:
                return 505;
            case CallbackRequired:
                return 506;
            case NotFound:
                return 507;
            case DatabaseError:
                return 508;
            case CommandNull:
                return 509;
            case PhoneIsUsed:
                return 206001;
            case EmailIsUsed:
                return 23017;
            case PhoneNotFound:
                return 204001;
            case BluetoothFail:
                return 510;
            case SettingAlarmFailed:
                return 511;
            case RemoveAlarmFailed:
                return 512;
            case CancelInviteFail:
                return 513;
        }
        return 500;
    }

    /**
     * Default, CodeError, PhoneIsUsed, EmailIsUsed and PhoneNotFound have no case, so they get
     * "UnKnown Error".
     */
    public String getMessage() {
        switch (this) {
            case NoResponse:
                return "No Response";
            case CommandError:
                return "Wrong command";
            case BindFailure:
                return "Binding failure";
            case UnBindFailure:
                return "UnBinding failure";
            case ResponseError:
                return "Response error";
            case CallbackRequired:
                return "Callback required";
            case NotFound:
                return "Not found";
            case DatabaseError:
                return "Database error";
            case CommandNull:
                return "Missing Command";
            case BluetoothFail:
                return "BluetoothFail";
            case SettingAlarmFailed:
                return "SettingAlarmFailed";
            case RemoveAlarmFailed:
                return "RemoveAlarmFailed";
            case CancelInviteFail:
                return "CancelInviteFail";

        }
        return "UnKnown Error";
    }

    /**
     * Wraps a code in parentheses for display, so "42" gives "(42)". Null or empty input gives "",
     * which lets callers append the result without a check.
     */
    public static String getErrorCodeString(String errorCode){
        String errorCodeString = "";

        if (errorCode == null || errorCode.isEmpty()){
            errorCodeString = "";
        }else {
            errorCodeString = "("+errorCode+")";
        }

        return errorCodeString;
    }
}
