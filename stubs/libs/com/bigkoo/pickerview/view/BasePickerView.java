/*
 * Stand-in for the unserved Android-PickerView library: a plain dialog holding a cancel and a
 * submit button above the picker's content; submit hands the choice on, both close the dialog.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.OnDismissListener;

public abstract class BasePickerView {

    private final Dialog dialog;
    private final LinearLayout container;
    private OnDismissListener onDismissListener;

    protected BasePickerView(Context context, String submitText, String cancelText) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(cancelText != null ? cancelText : context.getString(android.R.string.cancel));
        cancel.setOnClickListener(v -> dialog.dismiss());
        Button submit = new Button(context);
        submit.setText(submitText != null ? submitText : context.getString(android.R.string.ok));
        submit.setOnClickListener(v -> {
            onSubmit(v);
            dialog.dismiss();
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        container.addView(buttons);
        dialog.setContentView(container);
        dialog.setOnDismissListener(d -> {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(BasePickerView.this);
            }
        });
    }

    protected abstract void onSubmit(View v);

    protected void addContent(View content) {
        container.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        dialog.show();
    }

    /**
     * Never null in this stub, which always builds a dialog; in the library it stays null unless
     * the picker was made to show as a dialog.
     */
    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }
}
