/*
 * Stand-in for the unserved Android-PickerView library: one wheel of options, each shown with the
 * first label; submit reports the chosen index.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final NumberPicker wheel;
    private final String label;
    private final OnOptionsSelectListener selectListener;
    private int selected;

    public OptionsPickerView(Context context, String submitText, String cancelText, String label, int selected,
                             OnOptionsSelectListener selectListener, OnOptionsSelectChangeListener changeListener) {
        super(context, submitText, cancelText);
        this.label = label != null ? label : "";
        this.selected = selected;
        this.selectListener = selectListener;
        wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (changeListener != null) {
            wheel.setOnValueChangedListener((picker, oldValue, newValue) -> changeListener.onOptionsSelectChanged(newValue, 0, 0));
        }
        addContent(wheel);
    }

    public void setPicker(List<T> items) {
        String[] shown = new String[items.size()];
        for (int i = 0; i < shown.length; i++) {
            // Each item shows as its toString plus the label; the library shows
            // getPickerViewText() for items implementing IPickerViewData.
            shown[i] = items.get(i) + label;
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, shown.length - 1));
        wheel.setDisplayedValues(shown.length > 0 ? shown : null);
        wheel.setValue(selected);
    }

    public void setSelectOptions(int option1) {
        selected = option1;
        wheel.setValue(option1);
    }

    @Override
    protected void onSubmit(View v) {
        selectListener.onOptionsSelect(wheel.getValue(), 0, 0, v);
    }
}
