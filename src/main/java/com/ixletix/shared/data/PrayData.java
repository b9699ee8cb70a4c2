/*
 * One rosary type on the dashboard list: its name, step count text, thumbnail and background
 * drawables.
 */
package com.ixletix.shared.data;

public class PrayData {
    private String name;
    private String value;
    private int thumbnailId;
    private int resourceId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getThumbnailId() {
        return thumbnailId;
    }

    public void setThumbnailId(int thumbnailId) {
        this.thumbnailId = thumbnailId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
