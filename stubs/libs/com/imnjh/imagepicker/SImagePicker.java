/*
 * Stand-in for the unserved SImagePicker library: starts PickActivity for a result with the
 * settings given. rowCount, pickMode and showCamera shape the library's own grid; the system
 * picker used here lays out its own.
 */
package com.imnjh.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class SImagePicker {

    private static PickerConfig config;

    private final Activity activity;
    private int maxCount = 1;
    private String cropFilePath;
    private FileChooseInterceptor interceptor;

    private SImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static void init(PickerConfig pickerConfig) {
        config = pickerConfig;
    }

    public static SImagePicker from(Activity activity) {
        return new SImagePicker(activity);
    }

    public SImagePicker maxCount(int count) {
        maxCount = count;
        return this;
    }

    public SImagePicker rowCount(int count) {
        return this;
    }

    public SImagePicker pickMode(int mode) {
        return this;
    }

    public SImagePicker cropFilePath(String path) {
        cropFilePath = path;
        return this;
    }

    public SImagePicker fileInterceptor(FileChooseInterceptor fileInterceptor) {
        interceptor = fileInterceptor;
        return this;
    }

    public SImagePicker showCamera(boolean show) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(activity, PickActivity.class)
                .putExtra(PickActivity.EXTRA_MAX_COUNT, maxCount)
                .putExtra(PickActivity.EXTRA_CROP_FILE_PATH, cropFilePath)
                .putExtra(PickActivity.EXTRA_INTERCEPTOR, interceptor);
        activity.startActivityForResult(intent, requestCode);
    }
}
