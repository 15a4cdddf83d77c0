/*
 * A LinearLayout that paints a ShadowDrawable as its background and clips its children to a
 * rounded rectangle. That rectangle is inset on each side by the drawable's elevation value for
 * that side. Constructors set defaults of 4dp corners and 3dp elevation, then init overrides them
 * from the ShadowAttributes XML and builds the drawable from the final values. onSizeChanged
 * rebuilds the clip path from the drawable's elevation values, and dispatchDraw applies that path
 * around child drawing.
 */
package com.syladex.fc.controls.layouts;

import U2.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.syladex.fc.R;
import com.syladex.fc.controls.drawables.ShadowDrawable;
import com.syladex.fc.controls.drawables.ShadowElevationValues;

public class ShadowLinearLayout extends LinearLayout 
{
    /**
     * Rounded clip region for children. It is rebuilt on every size change and is empty before the
     * first one.
     */
    private final  Path _clipPath = new Path();
    private final  RectF _clipRect = new RectF();
    /**
     * Background drawable, created in init. It supplies the per-side insets used for the clip.
     */
    private ShadowDrawable _shadowDrawable;

    private int mCornerRadius;
    private int mShadowGravity;
    private int mElevation;
    private int mShowOnly;
    private int mBackgroundColor = Color.WHITE;
    private int mShadowColor = Color.GRAY;
    private float mAlpha = 1.0f;

    
    /**
     * Defaults are assigned before init so that any XML attribute found by updateCustomAttributes
     * replaces them. Each of the three constructors repeats the same values.
     */
    public ShadowLinearLayout( Context context) {
        super(context);
        mCornerRadius = Utils.INSTANCE.dpToPx(4);
        mElevation = Utils.INSTANCE.dpToPx(3);
        mShadowGravity = 17;
        mShowOnly = 0;
        init(context, null);
    }

    public ShadowLinearLayout( Context context,  AttributeSet attrs) {
        super(context, attrs);
        mCornerRadius = Utils.INSTANCE.dpToPx(4);
        mElevation = Utils.INSTANCE.dpToPx(3);
        mShadowGravity = 17;
        mShowOnly = 0;
        init(context, attrs);
    }

    public ShadowLinearLayout( Context context,  AttributeSet attrs,  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCornerRadius = Utils.INSTANCE.dpToPx(4);
        mElevation = Utils.INSTANCE.dpToPx(3);
        mShadowGravity = 17;
        mShowOnly = 0;
        init(context, attrs);
    }

    private void init( Context context,  AttributeSet attrs) {
        updateCustomAttributes(context, attrs);

        // Built only after the attributes are read, so it receives the XML-overridden values
        // rather than the defaults.
        _shadowDrawable = new ShadowDrawable(this, mBackgroundColor, mCornerRadius,
                mShadowColor, mElevation, mShadowGravity, mShowOnly );

        setBackground(_shadowDrawable);
    }

    /**
     * Each attribute is read only when present; otherwise the constructor default stays. Dimension
     * attributes become whole pixels through getDimensionPixelSize.
     */
    private void updateCustomAttributes( Context context,  AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShadowAttributes);
            if (typedArray.hasValue(R.styleable.ShadowAttributes_backgroundColor)) {
                mBackgroundColor = typedArray.getColor(R.styleable.ShadowAttributes_backgroundColor, mBackgroundColor);
            }
            if (typedArray.hasValue(R.styleable.ShadowAttributes_shadowColor)) {
                mShadowColor = typedArray.getColor(R.styleable.ShadowAttributes_shadowColor, mShadowColor);
            }
            if (typedArray.hasValue(R.styleable.ShadowAttributes_android_alpha)) {
                mAlpha = typedArray.getFloat(R.styleable.ShadowAttributes_android_alpha, mAlpha);
            }
            if (typedArray.hasValue(R.styleable.ShadowAttributes_cornerRadius)) {
                mCornerRadius = typedArray.getDimensionPixelSize(R.styleable.ShadowAttributes_cornerRadius, mCornerRadius);
            }
            if (typedArray.hasValue(R.styleable.ShadowAttributes_shadowGravity)) {
                mShadowGravity = typedArray.getInt(R.styleable.ShadowAttributes_shadowGravity, mShadowGravity);
            }
            if (typedArray.hasValue(R.styleable.ShadowAttributes_componentElevation)) {
                mElevation = typedArray.getDimensionPixelSize(R.styleable.ShadowAttributes_componentElevation, mElevation);
            }
            if (typedArray.hasValue(R.styleable.ShadowAttributes_showOnly)) {
                mShowOnly = typedArray.getInt(R.styleable.ShadowAttributes_showOnly, mShowOnly);
            }
            typedArray.recycle();
        }
    }

    /**
     * Per-side values reported by the drawable, which onSizeChanged subtracts from the view
     * bounds.
     */
    private ShadowElevationValues getShadowElevationValues() {
        return _shadowDrawable.getElevationValues();
    }
    

    @Override
    protected void dispatchDraw( Canvas canvas) {
        // save and restore confine the clip to child drawing. The background, which View.draw
        // paints before dispatchDraw, stays unclipped, so the shadow outside the inset remains
        // visible.
        canvas.save();
        canvas.clipPath(_clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged( int width,  int height,  int oldWidth,  int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        ShadowElevationValues elevationValues = getShadowElevationValues();
        // Each side is inset by its own elevation. For example, a 200x100 view with 3px on every
        // side gives the rect (3, 3, 197, 97).
        _clipRect.set(elevationValues.getLeftElevationValue(),
                elevationValues.getTopElevationValue(),
                width - elevationValues.getRightElevationValue(),
                height - elevationValues.getBottomElevationValue());

        _clipPath.reset();
        // Uses the same pixel radius for both axes. The path is reset first, so rounded rects do
        // not accumulate across resizes.
        _clipPath.addRoundRect(_clipRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
    }

    

    
}
