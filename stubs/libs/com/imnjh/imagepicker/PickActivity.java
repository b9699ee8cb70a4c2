/*
 * Stand-in for the unserved SImagePicker library: opens the system picker for images, copies each
 * chosen image into a file (the crop file path for a single image, else the cache folder), lets the
 * interceptor see the paths, and returns them in EXTRA_RESULT_SELECTION (EXTRA_RESULT_ORIGINAL is
 * false: the system picker offers no originals choice).
 */
package com.imnjh.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PickActivity extends Activity implements PickerAction {

    public static final String EXTRA_RESULT_SELECTION = "EXTRA_RESULT_SELECTION";
    public static final String EXTRA_RESULT_ORIGINAL = "EXTRA_RESULT_ORIGINAL";
    static final String EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT";
    static final String EXTRA_CROP_FILE_PATH = "EXTRA_CROP_FILE_PATH";
    static final String EXTRA_INTERCEPTOR = "EXTRA_INTERCEPTOR";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1) > 1);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        int maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
        String cropFilePath = getIntent().getStringExtra(EXTRA_CROP_FILE_PATH);
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < uris.size() && i < maxCount; i++) {
            File target = maxCount == 1 && cropFilePath != null ? new File(cropFilePath) : new File(getCacheDir(), "picked_" + i);
            if (copy(uris.get(i), target)) {
                paths.add(target.getPath());
            }
        }
        FileChooseInterceptor interceptor = getIntent().getParcelableExtra(EXTRA_INTERCEPTOR);
        if (interceptor == null || interceptor.onFileChosen(this, paths, false, resultCode, this)) {
            proceedResultAndFinish(paths, false, resultCode);
        }
    }

    private boolean copy(Uri uri, File target) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void proceedResultAndFinish(ArrayList<String> selected, boolean original, int resultCode) {
        Intent result = new Intent()
                .putStringArrayListExtra(EXTRA_RESULT_SELECTION, selected)
                .putExtra(EXTRA_RESULT_ORIGINAL, original);
        setResult(resultCode, result);
        finish();
    }
}
