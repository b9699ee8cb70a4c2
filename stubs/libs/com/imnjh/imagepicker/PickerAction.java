/*
 * Stand-in for the unserved SImagePicker library: ends a pick with the given paths as its result.
 */
package com.imnjh.imagepicker;

import java.util.ArrayList;

public interface PickerAction {

    void proceedResultAndFinish(ArrayList<String> selected, boolean original, int resultCode);
}
