/*
 * Setter contract for a shape drawn from a count, radius and tint color.
 */
package com.ixletix.shared.listener;

public interface ReadShapeInterface {
    void setCount(int count);
    void setRadius(int radius);
    void setTintColor(int color);
}
