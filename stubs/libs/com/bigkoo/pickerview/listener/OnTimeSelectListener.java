/*
 * Stand-in for the unserved Android-PickerView library: told the chosen date on submit.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
