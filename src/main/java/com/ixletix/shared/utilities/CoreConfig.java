/*
 * Holds a static, reassignable AppMode that starts as debug; AppMode turns its constants into
 * lowercase text.
 */
package com.ixletix.shared.utilities;

public class CoreConfig {

    public enum AppMode {
        debug,
        production;

        @Override
        public String toString() {
            switch (this){
                case debug:
                    return "debug";
                case production:
                    return "production";
                // This branch is never reached, but the compiler needs it to see that every path
                // returns a value.
                default:
                    return "debug";
            }
        }
    }

    public static AppMode appMode = AppMode.debug;
}
