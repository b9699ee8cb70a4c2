/*
 * Stand-in for the unserved SImagePicker library: the app's image loader, handed to the picker
 * configuration. The stand-in picks through the system's own picker, which shows its own
 * thumbnails, so it asks the loader for nothing.
 */
package com.imnjh.imagepicker;

public interface ImageLoader {
}
