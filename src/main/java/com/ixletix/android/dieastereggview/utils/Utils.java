/*
 * Unit helpers for the easter egg view.
 */
package com.ixletix.android.dieastereggview.utils;

import android.content.Context;

public class Utils {

    public static int convertDpToPixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
