/*
 * Checked exception that carries a DIErrorCode, a domain string and, depending on the constructor,
 * a raw numeric code and a reason. The static build methods choose a constructor and fill the
 * domain from core_config.DOMAIN.
 */
package jalrivan.com.core.util;

import java.util.Locale;

public class DIException extends Exception {
    private String domain;
    private DIErrorCode code;
    private int errorcode;
    private String errormessage;
    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public DIErrorCode getCode() {
        return code;
    }

    public  int getErrorCode(){ return errorcode;}

    public  String getErrorMessage(){ return errormessage;}

    public void setCode(DIErrorCode code) {
        this.code = code;
    }

    public static DIException build(DIErrorCode errorCode) {
        return new DIException(errorCode, core_config.DOMAIN);
    }

    /**
     * The wrapped exception's message becomes the reason, the domain is DOMAIN, and the wrapped
     * exception is kept as the cause.
     */
    public static DIException build(Exception e) {
        DIException wrapped = new DIException(DIErrorCode.Default, core_config.DOMAIN, e.getMessage());
        wrapped.initCause(e);
        return wrapped;
    }

    public static DIException build(DIErrorCode errorCode, String reason) {
        return new DIException(errorCode, core_config.DOMAIN, reason);
    }

    public static DIException build(int errorCode, String reason) {
        return new DIException(errorCode, core_config.DOMAIN, reason);
    }

    /**
     * Leaves errorcode at 0 and errormessage null; only this form takes its message text from the
     * enum.
     */
    public DIException(DIErrorCode errorCode, String appDomain) {
        super(errorCode.getMessage());
        code = errorCode;
        domain = appDomain;
        if (code == null) {
            code = DIErrorCode.Default;
        }
        if (domain == null) {
            domain = core_config.DOMAIN;
        }
    }

    public DIException(DIErrorCode errorCode, String appDomain, String reason) {
        super(reason);
        code = errorCode;
        domain = appDomain;
        errorcode = errorCode.getErrorCode();
        if (code == null) {
            code = DIErrorCode.Default;
        }
        if (domain == null) {
            domain = core_config.DOMAIN;
        }
        errormessage = reason;
    }

    /**
     * Sets no DIErrorCode, so getCode and toString report null for exceptions built this way.
     */
    public DIException(int errorCode, String appDomain, String reason) {
        super(reason);
        errorcode = errorCode;
        domain = appDomain;
        errormessage = reason;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "Domain : %s \n " +
                "Code: %s, Reason: %s", domain, code, getMessage());
    }
}
