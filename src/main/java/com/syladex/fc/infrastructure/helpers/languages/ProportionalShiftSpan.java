/*
 * Moves text vertically by a fraction of its font ascent; LanguageHelper uses 0.3 to lift the
 * partner marker.
 */
package com.syladex.fc.infrastructure.helpers.languages;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

// Shifts the baseline by the given proportion of the font ascent
class ProportionalShiftSpan extends MetricAffectingSpan {
    private final float proportion;
    public ProportionalShiftSpan(float proportion) {
        this.proportion = proportion;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // ascent() is negative, so a positive proportion raises the text. The shift is truncated
        // to an int and added to any existing shift: an ascent of -20 with 0.3 gives -6.
        textPaint.baselineShift += (int) (textPaint.ascent() * proportion);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        // The shift is also applied while measuring, so line metrics take it into account.
        textPaint.baselineShift += (int) (textPaint.ascent() * proportion);
    }
}
