// Stand-in for MPAndroidChart's ValueFormatter, which Maven Central doesn't serve.
// Axes here are the project's own copies (app.chart.axis).
package com.github.mikephil.charting.formatter;

import app.chart.axis.AxisBase;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
