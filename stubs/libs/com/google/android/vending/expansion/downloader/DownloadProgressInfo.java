/*
 * Stand-in for the unserved Play APK-expansion downloader library: download progress in bytes.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {

    public long mOverallProgress;
}
