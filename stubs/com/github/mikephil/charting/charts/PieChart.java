// Stand-in for MPAndroidChart 2.x PieChart: a view that keeps its data and settings. The pie
// renderer is not rebuilt, so nothing is drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stores the data, highlights, legend and settings it is given in fields, and only getData and
 * getLegend give any of them back; no call here lays out or redraws the view.
 */
public class PieChart extends View {

    private final Legend legend = new Legend();
    private PieData data;
    private Highlight[] highlighted;
    private boolean usePercentValues;
    private boolean drawHole;
    private int holeColor;
    private boolean drawSliceText;
    private int transparentCircleColor;
    private int transparentCircleAlpha;
    private float centerTextRadiusPercent;
    private float holeRadius;
    private float transparentCircleRadius;
    private boolean drawCenterText;
    private float rotationAngle;
    private boolean rotationEnabled;
    private boolean highlightPerTap;
    private int animationMillis;
    private Easing.EasingOption animationEasing;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    public void highlightValues(Highlight[] highs) {
        this.highlighted = highs;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Only records the duration and easing, whereas MPAndroidChart's animateY starts an animation
     * of the Y values.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        this.animationMillis = durationMillis;
        this.animationEasing = easing;
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    public void setDrawSliceText(boolean enabled) {
        this.drawSliceText = enabled;
    }

    public void setTransparentCircleColor(int color) {
        this.transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    public void setCenterTextRadiusPercent(float percent) {
        this.centerTextRadiusPercent = percent;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }
}
