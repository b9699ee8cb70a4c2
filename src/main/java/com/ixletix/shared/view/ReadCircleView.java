/*
 * A read-count view whose current bead highlight grows through setZoomOutRadius, as driven by
 * PrayPageTextFragment's zoom animations. ReadCircleTenView and the Shape markers are such views.
 */
package com.ixletix.shared.view;

public interface ReadCircleView {
    void setZoomOutRadius(int radius);
}
