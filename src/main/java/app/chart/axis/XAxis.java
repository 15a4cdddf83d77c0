/*
 * Axis that pads its computed bounds by a percentage of the data range and measures how wide its
 * longest label needs to be.
 */
package app.chart.axis;

import android.graphics.Paint;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.github.mikephil.charting.utils.Utils;

final public class XAxis extends AxisBase {

    public final boolean avoidFirstLast = true;

    public final boolean avoidLastLabel = true;

    /**
     * extra space above and below the data, in percent of the data range
     */
    public final float spaceMax = 10f, spaceMin = 10f;

    public final int labelPrecision = 1;

    public final float maxValue = Float.POSITIVE_INFINITY;

    public int position;

    /**
     * The y offset is zeroed, replacing the 5 dp set by AxisBase.
     */
    public XAxis(int position) {
        this.position = position;
        yOffset = 0.0f;
    }

    /**
     * Flat data is widened first, then ten percent of the range is added on each side; data 0 to
     * 50 gives min -5, max 55 and range 60, and data 3 to 3 gives min 1.8, max 4.2 and range 2.4.
     * A custom min is kept, but max is still padded.
     */
    @Override
    public final void calculate(float dataMinimum, float dataMaximum) {
        // in case all values are equal
        if (Math.abs(dataMaximum - dataMinimum) == 0.0f) {
            dataMaximum += 1.0f;
            dataMinimum -= 1.0f;
        }
        float range = Math.abs(dataMaximum - dataMinimum);
        float min;
        if (customAxisMin) {
            min = this.min;
        } else {
            min = dataMinimum - range / 100.0f * spaceMin;
        }
        this.min = min;
        this.max = range / 100.0f * spaceMax + dataMaximum;
        this.range = Math.abs(min - this.max);
    }

    /**
     * Returns the longest label's width, truncated to whole pixels, plus xOffset on both sides,
     * never below zero.
     */
    public final float getRequiredWidth(Paint paint) {
        paint.setTextSize(textSize);
        String longest = getLongestLabel();
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float width = (int) paint.measureText(longest);
        float requiredWidth = xOffset * 2.0f + width;
        float maxWidth = maxValue;
        // a finite positive maximum is converted before it limits the width
        if (maxWidth > 0.0f && maxWidth != Float.POSITIVE_INFINITY) {
            maxWidth = Utils.convertDpToPixel(maxWidth);
        }
        return Math.max(0.0f, Math.min(requiredWidth, !(maxWidth > 0.0) ? requiredWidth : maxWidth));
    }
}
