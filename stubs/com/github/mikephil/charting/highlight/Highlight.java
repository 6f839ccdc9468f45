// Stand-in for MPAndroidChart 2.x Highlight: a highlighted value (an x index within a data set).
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final int xIndex;

    public Highlight(int xIndex) {
        this.xIndex = xIndex;
    }

    public int getXIndex() {
        return xIndex;
    }
}
