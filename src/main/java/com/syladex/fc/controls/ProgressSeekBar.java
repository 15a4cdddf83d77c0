/*
 * Draws a seek bar as a row of evenly spaced dots, with a filled circle marking the current
 * position instead of the inherited thumb's look. Each constructor loads default sizes and
 * colours, then init lets layout attributes override them and builds the three paints from the
 * result. onDraw draws the dots, colouring those left of the position with the active paint, and
 * then the circle on top. All touches are consumed, so touching doesn't move it.
 */
package com.syladex.fc.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;

import androidx.appcompat.widget.y_2;

import com.syladex.fc.R;

import v2.a_2;

public class ProgressSeekBar extends y_2 {

    private Paint circlePaint, selected, unselected;
    /**
     * Shared by both draw methods: drawBackground sets it to the dot size and drawThumb to the
     * thumb size, so each one resets it before use.
     */
    private float dotRadius = 3;

    private int mBackgroundDotActiveColor;
    private int mBackgroundDotInactiveColor;
    private int mBackgroundDotSize;
    private int mThumbSize;
    private int mThumbColor;

    public ProgressSeekBar(Context context) {
        super(context);
        // Defaults must be set before init, since updateCustomAttributes uses them as fallbacks
        // and init builds the paints from them.
        mThumbSize = a_2.a.L(this.getContext(), 2131166179);
        mThumbColor = a_2.a.m(this.getContext(), 2130969033);
        // The default dot size is a seventh of a dimension resource, truncated by integer
        // division.
        mBackgroundDotSize = getResources().getDimensionPixelSize(2131166163) / 7;
        mBackgroundDotActiveColor = a_2.a.m(this.getContext(), 2130969033);
        mBackgroundDotInactiveColor = a_2.a.m(this.getContext(), 2130969034);
        init(context, null);
    }

    public ProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbSize = a_2.a.L(this.getContext(), 2131166179);
        mThumbColor = a_2.a.m(this.getContext(), 2130969033);
        mBackgroundDotSize = getResources().getDimensionPixelSize(2131166163) / 7;
        mBackgroundDotActiveColor = a_2.a.m(this.getContext(), 2130969033);
        mBackgroundDotInactiveColor = a_2.a.m(this.getContext(), 2130969034);
        init(context, attrs);
    }

    public ProgressSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThumbSize = a_2.a.L(this.getContext(), 2131166179);
        mThumbColor = a_2.a.m(this.getContext(), 2130969033);
        mBackgroundDotSize = getResources().getDimensionPixelSize(2131166163) / 7;
        mBackgroundDotActiveColor = a_2.a.m(this.getContext(), 2130969033);
        mBackgroundDotInactiveColor = a_2.a.m(this.getContext(), 2130969034);
        init(context, attrs);
    }

    /**
     * Dots start two thumb sizes in from each edge, and the position step is the inner width
     * divided by getMax() - 1. For example, width 500 and thumb 20 give a 40 px margin and w 420;
     * getMax() 8 gives a 60 px step, so progress 3 puts cur at 180.
     */
    private void drawBackground(Canvas canvas)
    {
        float x1 = (2 * this.mThumbSize);
        float y1 = (canvas.getHeight()) * 0.5f;

        int w = this.getWidth() - (int)(2 * x1);
        float deltw = w / ((float) (Math.floor(this.getMax()) - 1));

        this.dotRadius = mBackgroundDotSize;

        float cur = (float) (Math.floor(this.getProgress())*(deltw));
        // Dots are spaced every two diameters. The step is at least 1, so a dot size of 0 still
        // ends the loop. Dots left of the thumb centre use the selected paint.
        for (int i=0; i <= w; i=i + (int)Math.max(1f, dotRadius*4))
        {
            float saveCircle = x1 + i;
            // cur + x1 is the thumb's centre, so dots before it take the active colour.
            Paint paint = (saveCircle < (cur + x1) ? selected : unselected);
            canvas.drawCircle(saveCircle, y1, dotRadius, paint);
        }
    }

    /**
     * Uses the same margin and step as drawBackground, so the circle sits at x1 + cur; with the
     * numbers above, at x 220.
     */
    private void drawThumb(Canvas canvas)
    {
        float x1 = (2 * this.mThumbSize);
        float y1 = (canvas.getHeight()) * 0.5f;

        int w = this.getWidth() - (int)(2 * x1);
        float deltw = w / ((float) (Math.floor(this.getMax()) - 1));

        this.dotRadius = mThumbSize;

        float cur = (float) (Math.floor(this.getProgress())*(deltw));
        canvas.drawCircle(x1 + cur, y1, mThumbSize, circlePaint);
    }

    /**
     * Each attribute replaces its default only if present; this runs before init builds the
     * paints, so the colours read here take effect.
     */
    private void updateCustomAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ProgressSeekBar);
            if (attributes.hasValue(4)) {
                this.mThumbSize = attributes.getDimensionPixelSize(4, this.mThumbSize);
            }
            if (attributes.hasValue(3)) {
                this.mThumbColor = attributes.getColor(3, this.mThumbColor);
            }
            if (attributes.hasValue(0)) {
                this.mBackgroundDotActiveColor = attributes.getColor(0, this.mBackgroundDotActiveColor);
            }
            if (attributes.hasValue(1)) {
                this.mBackgroundDotInactiveColor = attributes.getColor(1, this.mBackgroundDotInactiveColor);
            }
            if (attributes.hasValue(2)) {
                this.mBackgroundDotSize = attributes.getDimensionPixelSize(2, this.mBackgroundDotSize);
            }
            attributes.recycle();
        }
    }

    protected void init(Context context, AttributeSet attrs) {
        this.updateCustomAttributes(context, attrs);

        this.selected = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.selected.setColor(this.mBackgroundDotActiveColor);
        this.selected.setStyle(Paint.Style.FILL);
        this.unselected = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.unselected.setColor(this.mBackgroundDotInactiveColor);
        this.unselected.setStyle(Paint.Style.FILL);
        this.circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.circlePaint.setColor(this.mThumbColor);
        this.circlePaint.setStyle(Paint.Style.FILL);

        // The bar is display-only: all touches are consumed.
        this.setOnTouchListener((v, event) -> true);
        ShapeDrawable thumb = new ShapeDrawable(new OvalShape());
        thumb.setIntrinsicHeight(this.mThumbSize);
        thumb.setIntrinsicWidth(this.mThumbSize);
        // A colour of 0 in SRC mode makes the inherited thumb's pixels fully transparent, leaving
        // the circle from drawThumb as the visible one.
        thumb.setColorFilter(0, PorterDuff.Mode.SRC);
        this.setThumb(thumb);

    }

    @Override
    synchronized protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.drawBackground(canvas);
        this.drawThumb(canvas);
    }
}
