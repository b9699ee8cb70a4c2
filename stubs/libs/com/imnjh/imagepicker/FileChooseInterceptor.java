/*
 * Stand-in for the unserved SImagePicker library: sees the chosen files before the pick ends;
 * returning false keeps the pick open until the interceptor calls the action itself.
 */
package com.imnjh.imagepicker;

import android.content.Context;
import android.os.Parcelable;

import java.util.ArrayList;

public interface FileChooseInterceptor extends Parcelable {

    boolean onFileChosen(Context context, ArrayList<String> paths, boolean original, int requestCode, PickerAction action);
}
