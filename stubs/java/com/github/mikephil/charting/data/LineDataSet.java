// Stand-in for MPAndroidChart's LineDataSet, which Maven Central doesn't serve.
// Keeps its entries (null ones skipped in the bounds) and the look it is given.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.util.Log;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bounds are set only by the constructor. Unlike MPAndroidChart, there is no calcMinMax or
 * notifyDataSetChanged to recompute them after the entry list changes.
 */
public class LineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private final List<Entry> entries;
    private final String label;
    float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
    int color = Color.rgb(140, 234, 255);
    int valueTextColor = Color.BLACK;
    float valueTextSize = 17f;
    ValueFormatter valueFormatter;
    int circleColor = Color.rgb(140, 234, 255);
    float circleRadius = 8f;
    float circleHoleRadius = 4f;
    float lineWidth = 2.5f;
    float cubicIntensity = 0.2f;
    Mode mode = Mode.LINEAR;
    boolean drawFilled;
    int fillColor = Color.rgb(140, 234, 255);
    int fillAlpha = 85;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
        for (Entry e : this.entries) {
            if (e == null) continue;
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
    }

    public List<Entry> getEntries() { return entries; }

    public void setColor(int color) { this.color = color; }

    public int getColor() { return color; }

    public void setValueTextColor(int color) { valueTextColor = color; }

    public void setValueTextSize(float sizeDp) { valueTextSize = Utils.convertDpToPixel(sizeDp); }

    /**
     * A null formatter is stored as it is, whereas MPAndroidChart ignores null and keeps the
     * current formatter.
     */
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }

    public void setCircleColor(int color) { circleColor = color; }

    public void setCircleRadius(float radiusDp) {
        if (radiusDp >= 1f) circleRadius = Utils.convertDpToPixel(radiusDp);
        else Log.e("LineDataSet", "Circle radius cannot be < 1");
    }

    public void setCircleHoleRadius(float radiusDp) {
        if (radiusDp >= 0.5f) circleHoleRadius = Utils.convertDpToPixel(radiusDp);
        else Log.e("LineDataSet", "Circle radius cannot be < 0.5");
    }

    public void setLineWidth(float widthDp) { lineWidth = Utils.convertDpToPixel(Math.max(0.2f, Math.min(widthDp, 10f))); }

    public float getLineWidth() { return lineWidth; }

    public void setCubicIntensity(float intensity) { cubicIntensity = Math.max(0.05f, Math.min(intensity, 1f)); }

    public void setMode(Mode mode) { this.mode = mode; }

    public void setDrawFilled(boolean filled) { drawFilled = filled; }

    public void setFillColor(int color) { fillColor = color; }

    public void setFillAlpha(int alpha) { fillAlpha = alpha; }
}
