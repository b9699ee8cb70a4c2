/*
 * The latest bead firmware: its version number (integer text) and the download URL.
 */
package com.ixletix.shared.response;

public class SWVersionInfo {
    private String version;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
