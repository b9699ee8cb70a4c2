/*
 * Stand-in for the unserved Play APK-expansion zip library: opens the app's main and patch
 * expansion files (in its OBB folder, see Helpers) as one zip; null when neither is there.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {

    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        List<File> files = new ArrayList<>();
        if (mainVersion > 0) {
            files.add(new File(Helpers.getObbFolder(ctx), Helpers.getExpansionAPKFileName(ctx, true, mainVersion)));
        }
        if (patchVersion > 0) {
            files.add(new File(Helpers.getObbFolder(ctx), Helpers.getExpansionAPKFileName(ctx, false, patchVersion)));
        }
        files.removeIf(file -> !file.isFile());
        return files.isEmpty() ? null : new ZipResourceFile(files);
    }
}
