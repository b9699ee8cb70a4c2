/*
 * Stand-in for the expansion-downloader sample app's service class that the app starts: the plain
 * downloader service stand-in, holding no licence key, so its licensing check always refuses.
 */
package com.example.google.play.apkx;

import com.google.android.vending.expansion.downloader.DownloaderService;

public class SampleDownloaderService extends DownloaderService {
}
