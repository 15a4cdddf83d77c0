/*
 * LinearLayout whose position is read and set as a fraction of its own size, e.g. width 400 and x
 * 200 give an x fraction of 0.5.
 */
package com.syladex.fc.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SlidingLinearLayout extends LinearLayout {

	public SlidingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingLinearLayout(Context context) {
        super(context);
    }
    
    public float getXFraction() {
        return this.getWidth() == 0 ? this.getX() : this.getX() / this.getWidth();
    }

    public float getYFraction() {
        return this.getHeight() == 0 ? this.getY() : this.getY() / this.getHeight();  
    }

    /**
     * With no width yet, the setter puts x at 0 instead of scaling, while the getter returns raw
     * x.
     */
    public void setXFraction(float xFraction) {
        this.setX((this.getWidth() > 0) ? (xFraction * this.getWidth()) : 0);
    }

    public void setYFraction(float yFraction) {
        this.setY((this.getHeight() > 0) ? (yFraction * this.getHeight()) : 0);
    }
    
}
