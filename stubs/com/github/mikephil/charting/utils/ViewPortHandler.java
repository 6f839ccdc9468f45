// Stand-in for MPAndroidChart 2.x ViewPortHandler: the chart's drawing area, handed to value
// formatters. The renderer is not rebuilt, so it holds nothing.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
