// Stand-in for MPAndroidChart 2.x Legend: the legend's position and spacing. The renderer is not
// rebuilt; the legend keeps its settings.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        /**
         * The library has more positions than this one.
         */
        RIGHT_OF_CHART
    }

    private LegendPosition position;
    private float xEntrySpace;
    private float yEntrySpace;
    private float yOffset;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setXEntrySpace(float space) {
        this.xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        this.yEntrySpace = space;
    }

    public void setYOffset(float offset) {
        this.yOffset = offset;
    }
}
