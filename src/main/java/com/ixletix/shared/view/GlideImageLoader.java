/*
 * Image loader handed to the image picker (SImagePicker). The picker here shows the system's own
 * thumbnails, so it asks this loader for nothing.
 */
package com.ixletix.shared.view;

import com.imnjh.imagepicker.ImageLoader;

public class GlideImageLoader implements ImageLoader {
}
