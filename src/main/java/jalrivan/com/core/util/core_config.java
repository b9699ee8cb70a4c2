/*
 * Shared static settings: the log domain, a mutable app mode that CoreLogger.logCommand checks,
 * and the byte constants male and female.
 */
package jalrivan.com.core.util;

public class core_config {
    public static final String DOMAIN = "com.ixletix";
    public static AppMode appMode = AppMode.debug;
    public static final byte male = 0;
    public static final byte female = 1;

    public enum AppMode {
        debug,
        production;

        /**
         * Returns the same text as name().
         */
        @Override
        public String toString() {
            switch (this) {
                case debug:
                    return "debug";
                case production:
                    return "production";
            }
            return "debug";
        }
    }
}
