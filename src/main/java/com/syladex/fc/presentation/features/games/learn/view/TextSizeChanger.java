/*
 * Scales a TextView's text in sp steps around a base size. The constructor converts the current
 * pixel size to sp and adds DEFAULTSHIFTING plus any extra percent, truncated to whole sp.
 * changeFontSize then sets base plus steps times the step size, which is 2 sp unless setModifierSP
 * gave a non-zero value.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.syladex.fc.presentation.features.games.learn.interfaces.IChangeFontSize;

public class TextSizeChanger implements IChangeFontSize {

    private static final int DEFAULTSHIFTING = 10;
    private static final int DEFSTEPSP = 2;

    private TextView view;
    private float initSize;
    private int stepSP;
    private int initialShiftingSP;

    public TextSizeChanger(TextView textView){
        this(textView, 0);

    }

    public TextSizeChanger(TextView textView, int additionalShiftingSP){
        view = textView;
        this.initialShiftingSP = DEFAULTSHIFTING + additionalShiftingSP;
        try {
            Resources resources = view.getContext().getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            float px = view.getTextSize() / metrics.scaledDensity;
            // Example: 32 px at scaledDensity 2 is 16 sp, and a 10 percent shift adds (int)1.6 =
            // 1, giving 17 sp. If this throws, initSize stays 0 and changeFontSize does nothing.
            initSize = px + (int)(px / 100.0 * initialShiftingSP);
        } catch (Exception e){
            //ignore
        }
    }

    @Override
    public void changeFontSize(int steps) {
        int modifier = (stepSP==0) ? DEFSTEPSP : stepSP;
        try {
            // Example: with base 17, step 2 and steps 3, the text becomes 23 sp; negative steps
            // shrink it.
            if (initSize != 0) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, initSize + modifier * steps);
        }catch (Exception e) {}
    }

    @Override
    public void setModifierSP(int modifierSP) {
        this.stepSP = modifierSP;
    }
}
