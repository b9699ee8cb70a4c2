/*
 * Stand-in for the unserved SImagePicker library: the picker's app-wide settings (app context,
 * image loader, toolbar colour), kept as set.
 */
package com.imnjh.imagepicker;

import android.content.Context;

public class PickerConfig {

    private final Context appContext;
    private final ImageLoader imageLoader;
    private final int toolbarColor;

    private PickerConfig(Builder builder) {
        appContext = builder.appContext;
        imageLoader = builder.imageLoader;
        toolbarColor = builder.toolbarColor;
    }

    public static class Builder {

        private Context appContext;
        private ImageLoader imageLoader;
        private int toolbarColor;

        public Builder setAppContext(Context context) {
            appContext = context;
            return this;
        }

        public Builder setImageLoader(ImageLoader loader) {
            imageLoader = loader;
            return this;
        }

        public Builder setToolbaseColor(int color) {
            toolbarColor = color;
            return this;
        }

        public PickerConfig build() {
            return new PickerConfig(this);
        }
    }
}
