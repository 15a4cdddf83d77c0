// Stand-in for MPAndroidChart's OnChartGestureListener, which Maven Central doesn't serve.
package com.github.mikephil.charting.listener;

public interface OnChartGestureListener {
}
