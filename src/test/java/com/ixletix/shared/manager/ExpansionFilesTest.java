/*
 * Writes a small zip at the path that the expansion downloader's Helpers name as the main
 * expansion file for version 79, launches the app, and expects the expansion manager to return a
 * file.
 */
package com.ixletix.shared.manager;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import com.google.android.vending.expansion.downloader.Helpers;
import com.ixletix.Launch;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFilesTest {

    @Test
    public void theMainFileTheDeliveryCheckLooksForIsTheOneOpened() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        // true picks the main expansion file name rather than the patch one, and 79 is the version
        // code carried in that name.
        File obb = new File(Helpers.getObbFolder(ctx), Helpers.getExpansionAPKFileName(ctx, true, 79));
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("audio.mp3"));
            zip.write(new byte[]{1, 2, 3});
        }
        new Launch().begin();
        assertNotNull(ExpansionFilesManager.shared().getExpansionFile());
    }
}
