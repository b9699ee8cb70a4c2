/*
 * Stand-in for the unserved MPAndroidChart library: the text drawn at the chart's lower right.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
