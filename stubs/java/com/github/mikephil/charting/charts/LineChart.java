// Stand-in for MPAndroidChart's LineChart, which Maven Central doesn't serve.
// Keeps the data it is given and draws it plainly: a polyline per data set, scaled to the view,
// the last visibleXRangeMaximum x units from the x the chart was moved to. Axes are the project's
// own copies (app.chart.axis).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import app.chart.axis.XAxis;
import app.chart.axis.YAxis;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis(1);
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float viewX = Float.NaN;
    private float extraLeft, extraTop, extraRight, extraBottom;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public LineData getData() { return data; }

    public void setData(LineData data) {
        this.data = data;
        if (data != null) data.notifyDataChanged();
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void setVisibleXRangeMaximum(float maxXRange) { visibleXRangeMaximum = maxXRange; }

    /**
     * Ignored in this stub. In MPAndroidChart this makes the y axis fit the entries inside the
     * visible x range, whereas onDraw here always scales y to the range of all the data.
     */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {}

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    /** The right edge of the visible x range is xValue. */
    public void moveViewToX(float xValue) {
        viewX = xValue;
        invalidate();
    }

    public void setExtraLeftOffset(float offset) { extraLeft = offset; }

    public void setExtraTopOffset(float offset) { extraTop = offset; }

    public void setExtraRightOffset(float offset) { extraRight = offset; }

    public void setExtraBottomOffset(float offset) { extraBottom = offset; }

    /**
     * Draws one polyline per data set and nothing else. Unlike MPAndroidChart, it draws no axes,
     * labels, grid, legend or description, so settings made on those objects have no visible
     * effect here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSets().isEmpty()) return;
        float right = Float.isNaN(viewX) ? data.getXMax() : viewX;
        float left = Math.max(data.getXMin(), right - visibleXRangeMaximum);
        float xRange = Math.max(right - left, 1f);
        float yMin = Math.min(data.getYMin(), 0f);
        float yRange = Math.max(data.getYMax() - yMin, 1f);
        float width = getWidth() - extraLeft - extraRight;
        float height = getHeight() - extraTop - extraBottom;
        paint.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getEntries()) {
                if (e == null || e.getX() < left || e.getX() > right) continue;
                float px = extraLeft + (e.getX() - left) / xRange * width;
                float py = extraTop + height - (e.getY() - yMin) / yRange * height;
                if (first) path.moveTo(px, py); else path.lineTo(px, py);
                first = false;
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, paint);
        }
    }
}
