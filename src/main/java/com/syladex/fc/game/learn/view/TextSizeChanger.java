/*
 * Scales a TextView's font in sp steps from a base size worked out once in the constructor. The
 * base is the current size in sp plus a shift of (shiftingSP + 10) percent of that size, truncated
 * to a whole sp. changeFontSize sets base + step × modifier, where step is 2 unless setModifierSP
 * gave a nonzero value.
 */
package com.syladex.fc.game.learn.view;

import android.util.TypedValue;
import android.widget.TextView;

import com.syladex.fc.game.learn.interfaces.IChangeFontSize;

public class TextSizeChanger implements IChangeFontSize{
    
    private static final int DEFAULTSHIFTING = 10;
    private static final int DEFSTEPSP = 2;
    
    private int initialShiftingSP;
    private int stepSP = 0;
    private float initSize;    
    
    private TextView view;
    
    public TextSizeChanger( TextView textView) {
        this( textView, 0);
    }

    public TextSizeChanger( TextView textView, int shiftingSP) {
        view = textView;
        initialShiftingSP = shiftingSP + DEFAULTSHIFTING;
        try{
            double coefficient = 100.0;
            float fontSizeDpi =  textView.getTextSize();
            // Turns the pixel size into sp. For example, 40 px at a scaled density of 2 gives 20
            // sp, and with shiftingSP 0 the shift is (int)(10 × 0.2) = 2, so initSize becomes 22.
            float fontSizeSp = fontSizeDpi/textView.getContext().getResources().getDisplayMetrics().scaledDensity; 
            int shifting = (int)(initialShiftingSP * (fontSizeSp/coefficient));            
            initSize = fontSizeSp + shifting;
        }
        catch(Exception e){}                
    }
    
    @Override
    public void changeFontSize(int modifier) {
        int step = DEFSTEPSP;
        if (stepSP != 0)
            step = stepSP; 
        
        try{
            float fontSizeSp = initSize;
            if (fontSizeSp != 0){
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSp +  (step * modifier));    
            }        
        }
        catch(Exception e){}
    }

    /**
     * Passing 0 brings back the default step of 2.
     */
    @Override
    public void setModifierSP( int modifier) {
        this.stepSP = modifier;
    }
        
}
