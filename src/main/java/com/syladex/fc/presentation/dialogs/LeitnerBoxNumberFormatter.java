/*
 * Supplies NumberPicker labels by passing each picker value and the string fixed at construction
 * to the Leitner box builder's formatValue.
 */
package com.syladex.fc.presentation.dialogs;

import android.widget.NumberPicker;

public final class LeitnerBoxNumberFormatter implements NumberPicker.Formatter {
    public final String formatter;

    public LeitnerBoxNumberFormatter(String str) {
        this.formatter = str;
    }

    @Override // android.widget.NumberPicker.Formatter
    public final String format(int i) {
        return LeitnerBoxDialog.Builder.formatValue(i, this.formatter);
    }
}
