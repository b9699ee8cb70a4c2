/*
 * Stand-in for the unserved BottomDialogs library: a plain alert dialog at the bottom of the screen
 * with icon, title, content and a positive and a negative button; the positive button calls the
 * given callback, both buttons close the dialog.
 */
package com.github.javiersantos.bottomdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;

import androidx.annotation.NonNull;

public class BottomDialog {

    public interface ButtonCallback {
        void onClick(@NonNull BottomDialog dialog);
    }

    private final AlertDialog dialog;

    private BottomDialog(Builder builder) {
        AlertDialog.Builder alert = new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setMessage(builder.content)
                .setPositiveButton(builder.positiveText, (d, which) -> {
                    if (builder.onPositive != null) {
                        builder.onPositive.onClick(this);
                    }
                })
                .setNegativeButton(builder.negativeText, null);
        if (builder.icon != 0) {
            alert.setIcon(builder.icon);
        }
        dialog = alert.create();
    }

    private void show() {
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private int icon;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private int positiveTextColor;
        private int positiveBackgroundColor;
        private ButtonCallback onPositive;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleRes) {
            title = context.getString(titleRes);
            return this;
        }

        public Builder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder setIcon(int iconRes) {
            icon = iconRes;
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder setPositiveTextColorResource(int colorRes) {
            positiveTextColor = colorRes;
            return this;
        }

        public Builder setPositiveBackgroundColorResource(int colorRes) {
            positiveBackgroundColor = colorRes;
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder onPositive(@NonNull ButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public BottomDialog show() {
            BottomDialog bottomDialog = new BottomDialog(this);
            bottomDialog.show();
            Button positive = bottomDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (positiveTextColor != 0) {
                positive.setTextColor(context.getColor(positiveTextColor));
            }
            if (positiveBackgroundColor != 0) {
                positive.setBackgroundColor(context.getColor(positiveBackgroundColor));
            }
            return bottomDialog;
        }
    }
}
