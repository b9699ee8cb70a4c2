/*
 * Holds a version string; there is no setter here.
 */
package com.ixletix.shared.response;

public class AppVersion {
    private String version;

    public String getVersion() {
        return version;
    }
}
