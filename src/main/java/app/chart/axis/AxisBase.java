/*
 * Holds the state shared by chart axes: formatter, label entries, grid and line styling, and the
 * computed minimum, maximum and range. calculate derives the bounds from data limits, widening a
 * zero-width span by one unit on each side, and getLongestLabel formats every entry through
 * getValueFormatter, which builds a DefaultValueFormatter on demand.
 */
package app.chart.axis;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;
import java.util.ArrayList;

/**
 * Base-class of all axes.
 */
public abstract class AxisBase extends ComponentBase {

    /**
     * May be null; getValueFormatter fills it in on first use.
     */
    public ValueFormatter formatter;

    public int entryCount;

    /**
     * the number of decimal digits used by the default formatter
     */
    public int decimalDigits;

    public int gridColor = Color.GRAY;

    public final float gridLineWidth = 1f;

    public final int axisColor = Color.GRAY;

    public final float lineWidth = 1f;

    /**
     * Values to be labelled; when empty, getLongestLabel returns an empty string.
     */
    public float[] entries = new float[0];

    public int labelCount = 6;

    public float granularity = 1f;

    public boolean granularityEnabled = false;

    public boolean drawGridLines = true;

    public boolean drawAxisLine = true;

    public boolean drawLabels = true;

    public DashPathEffect dashPathEffect = null;

    final public boolean valid = true;

    /**
     * When true, calculate keeps the current min instead of taking the data minimum.
     */
    public boolean customAxisMin = false;

    public float max = 0f;

    public float min = 0f;

    public float range = 0f;

    public final ArrayList limitLines;

    /**
     * Replaces ComponentBase's text size and offsets with dp-converted pixel values, so they scale
     * with screen density.
     */
    public AxisBase() {
        this.textSize = Utils.convertDpToPixel(10f);
        this.xOffset = Utils.convertDpToPixel(5f);
        this.yOffset = Utils.convertDpToPixel(5f);
        this.limitLines = new ArrayList<>();
    }

    public void calculate(float dataMinimum, float dataMaximum) {
        // if custom, keep the current minimum, else use the data value
        float min;
        if (customAxisMin) {
            min = this.min;
        } else {
            min = dataMinimum - 0.0f;
        }
        float max = dataMaximum + 0.0f;
        // in case all values are equal
        if (Math.abs(max - min) == 0.0f) {
            max += 1.0f;
            min -= 1.0f;
        }
        // Example: data from 3 to 3 gives min 2, max 4 and range 2; data from 2 to 8 gives min 2,
        // max 8 and range 6.
        this.min = min;
        this.max = max;
        this.range = Math.abs(max - min);
    }

    /**
     * Ties keep the earlier entry because only a strictly longer label replaces it; null labels
     * are skipped.
     */
    public final String getLongestLabel() {
        String longest = "";
        for(int i = 0; i < entries.length; i++) {
            String text = (i >= 0 && i < entries.length) ? getValueFormatter().getAxisLabel(entries[i], this) : "";
            if(text != null && longest.length() < text.length())
                longest = text;
        }
        return longest;
    }

    /**
     * A formatter of another type is kept whatever decimalDigits is; a DefaultValueFormatter is
     * rebuilt only when its digits differ, e.g. 1 digit with decimalDigits 2 gives a new formatter
     * with 2.
     */
    public final ValueFormatter getValueFormatter() {
        ValueFormatter formatter = this.formatter;
        // build a default formatter when none is set or the digit count changed
        if((formatter == null) || ((formatter instanceof DefaultValueFormatter) && ((DefaultValueFormatter) formatter).getDecimalDigits() != decimalDigits)) {
            int digits = decimalDigits;
            DefaultValueFormatter defaultFormatter = new DefaultValueFormatter(digits);
            this.formatter = defaultFormatter;
        }
        return this.formatter;
    }

}
