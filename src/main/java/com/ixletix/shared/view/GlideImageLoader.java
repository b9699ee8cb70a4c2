/*
 * Image loader for the image picker (SImagePicker). Glide is not available, so images are loaded
 * with Picasso.
 */
package com.ixletix.shared.view;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.imnjh.imagepicker.ImageLoader;
import com.squareup.picasso.Picasso;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void bindImage(ImageView imageView, Uri uri, int width, int height) {
        Picasso.with(imageView.getContext()).load(uri).resize(width, height).centerCrop().into(imageView);
    }

    @Override
    public void bindImage(ImageView imageView, Uri uri) {
        Picasso.with(imageView.getContext()).load(uri).fit().centerInside().into(imageView);
    }

    @Override
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public ImageView createFakeImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }
}
