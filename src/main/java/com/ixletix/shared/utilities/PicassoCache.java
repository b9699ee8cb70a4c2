/*
 * One Picasso instance for the whole app, with its own memory and disk cache, used by the news and
 * posts lists.
 */
package com.ixletix.shared.utilities;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class PicassoCache {
    private static Picasso instance;

    public static synchronized Picasso getInstance(Context context) {
        if (instance == null) {
            instance = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return instance;
    }
}
