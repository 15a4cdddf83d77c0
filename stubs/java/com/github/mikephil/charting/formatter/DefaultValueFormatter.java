// Stand-in for MPAndroidChart's DefaultValueFormatter, which Maven Central doesn't serve.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class DefaultValueFormatter extends ValueFormatter {
    private final DecimalFormat format;
    private final int decimalDigits;

    /** decimalDigits 2 gives "###,###,###,##0.00"; 0 or less adds no decimal point. */
    public DefaultValueFormatter(int digits) {
        decimalDigits = digits;
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            if (i == 0) buffer.append(".");
            buffer.append("0");
        }
        format = new DecimalFormat("###,###,###,##0" + buffer);
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value);
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }
}
