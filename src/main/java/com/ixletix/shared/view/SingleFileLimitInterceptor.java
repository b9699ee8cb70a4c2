/*
 * Picker interceptor that, for original-quality picks, drops files that are missing or above a
 * size limit and asks the user to confirm before finishing with the rest. onFileChosen decides
 * whether the pick passes untouched. When some files were dropped, it shows a dialog whose confirm
 * button hands the filtered list to the PickerAction. The class holds no state, so its Parcelable
 * methods write and read nothing.
 */
package com.ixletix.shared.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixletix.R;
import com.imnjh.imagepicker.FileChooseInterceptor;
import com.imnjh.imagepicker.PickerAction;

import java.io.File;
import java.util.ArrayList;

public class SingleFileLimitInterceptor implements FileChooseInterceptor{

    /**
     * 5 × 1024 × 1000 = 5,120,000 bytes; a file of exactly this length is still accepted.
     */
    private static final long MAX_FILE_SIZE_ORIGINAL = 5*1024*1000;

    public SingleFileLimitInterceptor() {
    }

    /**
     * When original images are chosen, drops files that are missing or larger than
     * {@link #MAX_FILE_SIZE_ORIGINAL} and asks the user before finishing with the rest.
     */
    @Override
    public boolean onFileChosen(Context context, ArrayList<String> paths, boolean original, int requestCode,
                                PickerAction action) {
        // Returns true without checking unless requestCode equals Activity.RESULT_OK.
        if(Activity.RESULT_OK != requestCode) return true;

        // Non-original picks are never size-checked.
        if (original) {
            ArrayList<String> validPaths = new ArrayList<>();
            for (String path : paths) {
                File f = new File(path);
                if (f.exists() && f.length() <= MAX_FILE_SIZE_ORIGINAL) {
                    validPaths.add(path);
                }
            }

            // Three paths where one file is 6,000,000 bytes leave two valid paths, so the dialog
            // opens. If every file fails, confirming proceeds with an empty list.
            if (validPaths.size() < paths.size()) {
                showSingleFileLimitDialog(context, original, requestCode, action, validPaths);
                // Returns false once the dialog is shown, leaving its confirm button as the only
                // path here that calls proceedResultAndFinish.
                return false;
            }
        }
        return true;
    }

    private void showSingleFileLimitDialog(Context context, final boolean original, final int requestCode, final PickerAction action, final ArrayList<String> validPaths) {
        new AlertDialog.Builder(context)
                .setMessage("The image file size must be under 2MB.")
                .setPositiveButton(R.string.Common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.proceedResultAndFinish(validPaths, original, requestCode);
                    }
                })
                .setNegativeButton(R.string.Common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written because there are no fields, which matches the Parcel constructor reading
     * nothing; CREATOR therefore yields an equivalent fresh instance.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected SingleFileLimitInterceptor(Parcel in) {
    }

    public static final Parcelable.Creator<SingleFileLimitInterceptor> CREATOR = new Parcelable.Creator<SingleFileLimitInterceptor>() {
        @Override
        public SingleFileLimitInterceptor createFromParcel(Parcel source) {
            return new SingleFileLimitInterceptor(source);
        }

        @Override
        public SingleFileLimitInterceptor[] newArray(int size) {
            return new SingleFileLimitInterceptor[size];
        }
    };
}
