/*
 * Stand-in for the unserved Android-PickerView library: told when a picker closes, with the picker.
 */
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {

    void onDismiss(Object o);
}
