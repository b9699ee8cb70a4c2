/*
 * Stand-in for the unserved MPAndroidChart library: the legend, drawn (when enabled) as one centred
 * row of coloured squares with the data set labels below the chart.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendVerticalAlignment { BOTTOM }

    public enum LegendHorizontalAlignment { CENTER }

    public enum LegendOrientation { HORIZONTAL }

    public enum LegendForm { SQUARE }

    private float formSize = 8f;
    private float xEntrySpace = 6f;

    /** The legend always sits below the chart, the one placement this stand-in offers. */
    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    /** The legend row is always centred. */
    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    /** The legend is always one row. */
    public void setOrientation(LegendOrientation orientation) {
    }

    /** The legend is always drawn outside the content area. */
    public void setDrawInside(boolean inside) {
    }

    /** Every entry's form is a square. */
    public void setForm(LegendForm form) {
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }
}
