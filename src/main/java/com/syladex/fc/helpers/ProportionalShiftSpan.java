/*
 * A span that shifts the text baseline by a fraction of the font ascent, used to raise the
 * alternative-language marker.
 */
package com.syladex.fc.helpers;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

class ProportionalShiftSpan extends MetricAffectingSpan {

    private final float proportion;

    public ProportionalShiftSpan(float proportion){
        this.proportion = proportion;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // ascent() is negative, so a proportion of 0.3 with an ascent of -20 adds -6, raising the
        // text.
        tp.baselineShift += (int) (tp.ascent() * proportion);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        tp.baselineShift += (int) (tp.ascent() * proportion);
    }
}
