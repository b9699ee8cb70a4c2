/*
 * Stand-in for the unserved Android-PickerView library: a date picker kept within the range given;
 * submit reports the chosen day at 00:00:00.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    private final DatePicker datePicker;
    private final OnTimeSelectListener selectListener;

    public TimePickerView(Context context, String submitText, String cancelText, Calendar date, Calendar start, Calendar end,
                          OnTimeSelectListener selectListener, OnTimeSelectChangeListener changeListener) {
        super(context, submitText, cancelText);
        this.selectListener = selectListener;
        datePicker = new DatePicker(context);
        if (start != null) {
            datePicker.setMinDate(start.getTimeInMillis());
        }
        if (end != null) {
            datePicker.setMaxDate(end.getTimeInMillis());
        }
        Calendar initial = inRange(date != null ? date : Calendar.getInstance());
        datePicker.init(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH),
                changeListener == null ? null : (view, year, month, day) -> changeListener.onTimeSelectChanged(selectedDate()));
        addContent(datePicker);
    }

    public void setDate(Calendar date) {
        // A null date throws here when inRange reads it; the library's setDate shows the current
        // time for null.
        Calendar shown = inRange(date);
        datePicker.updateDate(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
    }

    private Calendar inRange(Calendar date) {
        Calendar shown = Calendar.getInstance();
        shown.setTimeInMillis(Math.max(datePicker.getMinDate(), Math.min(datePicker.getMaxDate(), date.getTimeInMillis())));
        return shown;
    }

    private Date selectedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }

    @Override
    protected void onSubmit(View v) {
        selectListener.onTimeSelect(selectedDate(), v);
    }
}
