package com.ixletix.shared.manager;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.ixletix.shared.utilities.Logger;
import com.facebook.FacebookSdk;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.IOException;

public class ExpansionFilesManager {

  private static ZipResourceFile expansionFile;
  private static final XAPKFile[] xAPKS = {
          new XAPKFile(
                  true, // true signifies a main file
                  79, // the version of the APK that the file was uploaded against
                  230334871L // the length of the file in bytes
          ),
          new XAPKFile(
                  false, // false signifies a patch file
                  0, // the version of the APK that the patch file was uploaded against
                  0L // the length of the patch file in bytes
          ),
  };

  public static ExpansionFilesManager shared() {
    if(instance == null) {
      instance = new ExpansionFilesManager();
      init();
    }
    return instance;
  }

  static void init() {
    try {
      expansionFile = APKExpansionSupport.getAPKExpansionZipFile(FacebookSdk.getApplicationContext(),
              79, 0);
      Logger.e("expansion file=" + expansionFile);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public ZipResourceFile getExpansionFile() {
    return expansionFile;
  }

    public boolean expansionFilesDelivered() {
        for (XAPKFile xf : xAPKS) {
            if (xf.mFileVersion == 0) {
                continue;
            }
            String fileName = Helpers.getExpansionAPKFileName(FacebookSdk.getApplicationContext(), xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(FacebookSdk.getApplicationContext(), fileName, xf.mFileSize, false)) {
                return false;
            }
        }
        return true;
    }

  private static ExpansionFilesManager instance;

  private static class XAPKFile {
    public final boolean mIsMain;
    public final int mFileVersion;
    public final long mFileSize;

    XAPKFile(boolean isMain, int fileVersion, long fileSize) {
      mIsMain = isMain;
      mFileVersion = fileVersion;
      mFileSize = fileSize;
    }
  }
}
