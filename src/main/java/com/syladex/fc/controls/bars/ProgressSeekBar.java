/*
 * Draws a progress bar that the user cannot drag: a row of small dots, filled in one color before
 * the current progress and another after it, with a solid circle marking the progress position.
 * Each constructor seeds sizes and colors, then init lets XML attributes override them and builds
 * the three paints from the final values. onDraw runs the superclass first, then the dots, then
 * the circle, so the circle is painted over the dots. The stock thumb is kept but made
 * transparent, so only the custom circle shows.
 */
package com.syladex.fc.controls.bars;

import U2.b_2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.x_2;

import com.syladex.fc.R;

public class ProgressSeekBar extends x_2 {
    private int mThumbSize;
    private int mThumbColor;
    private int mBackgroundDotSize;
    private int mBackgroundDotActiveColor;
    private int mBackgroundDotInactiveColor;
    private Paint circlePaint;
    private float dotRadius = 3f;
    private Paint selected;
    private Paint unselected;

    public ProgressSeekBar(Context context) {
        super(context);
        mThumbSize = b_2.a.H(getContext(), R.dimen.textSizeForProgress);
        mThumbColor = b_2.a.l(getContext(), R.attr.colorProgressBar);
        // Dots are one seventh of this dimension in pixels, using integer division; for example,
        // 42px gives 6px.
        mBackgroundDotSize = getResources().getDimensionPixelSize(R.dimen.textSizeForDetailedProgress) / 7;
        mBackgroundDotActiveColor = b_2.a.l(getContext(), R.attr.colorProgressBar);
        mBackgroundDotInactiveColor = b_2.a.l(getContext(), R.attr.colorProgressBarBackground);

        init(context, null);
    }

    public ProgressSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mThumbSize = b_2.a.H(getContext(), R.dimen.textSizeForProgress);
        mThumbColor = b_2.a.l(getContext(), R.attr.colorProgressBar);
        mBackgroundDotSize = getResources().getDimensionPixelSize(R.dimen.textSizeForDetailedProgress) / 7;
        mBackgroundDotActiveColor = b_2.a.l(getContext(), R.attr.colorProgressBar);
        mBackgroundDotInactiveColor = b_2.a.l(getContext(), R.attr.colorProgressBarBackground);

        init(context, attrs);
    }

    public ProgressSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThumbSize = b_2.a.H(getContext(), R.dimen.textSizeForProgress);
        mThumbColor = b_2.a.l(getContext(), R.attr.colorProgressBar);
        mBackgroundDotSize = getResources().getDimensionPixelSize(R.dimen.textSizeForDetailedProgress) / 7;
        mBackgroundDotActiveColor = b_2.a.l(getContext(), R.attr.colorProgressBar);
        mBackgroundDotInactiveColor = b_2.a.l(getContext(), R.attr.colorProgressBarBackground);
        init(context, attrs);
    }

    /**
     * Dots start at x = radius (twice the thumb size) and span getWidth() minus 2·radius, the same
     * geometry drawThumb uses. Example: width 400, thumb size 10, max 10 and progress 3 give
     * radius 20, divisionWidth 360, xIncrease 40 and activeWidth 120. With 6px dots the step is
     * 24, so dots fall at w = 0, 24, 48 and onward, and the five with w below 120 use the selected
     * paint.
     */
    private void drawBackground(Canvas canvas) {
        float radius = mThumbSize;
        radius *= 2;
        float posY = canvas.getHeight();
        posY *= 0.5;
        int divisionWidth = getWidth() - (int)(radius * 2);
        float xIncrease = divisionWidth / (float) ( getMax() - 1);
        dotRadius = mBackgroundDotSize;
        float activeWidth = getProgress() * xIncrease;
        for (int w = 0; w <= divisionWidth;) {
            // Adding radius to both sides leaves the test equal to w < activeWidth.
            Paint paint = ((float)w + radius) < (activeWidth + radius) ? selected : unselected;
            canvas.drawCircle((float)w + radius, posY, dotRadius, paint);
            // The step is at least 1, so the loop still ends when the dot size is 0. The compound
            // assignment casts the float sum back to an int, which truncates any fraction.
            w += Math.max(1f, dotRadius * 4);
        }
    }

    /**
     * The circle centre uses the same offset and xIncrease as the dots, so it sits on the boundary
     * between filled and empty dots. In the example above, its centre is at 3·40 + 20 = 140.
     */
    private void drawThumb(Canvas canvas) {
        float radius = mThumbSize;
        radius *= 2;
        float posY = canvas.getHeight();
        posY *= 0.5;
        int divisionWidth = getWidth() - (int) (radius * 2);
        float xIncrease = divisionWidth / (float) (getMax() - 1);
        dotRadius = mThumbSize;
        canvas.drawCircle(getProgress() * xIncrease + radius, posY, (float) mThumbSize, circlePaint);
    }

    /**
     * An attribute replaces the constructor default only when the XML sets it; a null attrs, as
     * passed by the one-argument constructor, keeps every default.
     */
    private void updateCustomAttributes(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressSeekBar);

            if (a.hasValue(R.styleable.ProgressSeekBar_thumbSize)) {
                mThumbSize = a.getDimensionPixelSize(R.styleable.ProgressSeekBar_thumbSize, mThumbSize);
            }
            if (a.hasValue(R.styleable.ProgressSeekBar_thumbColor)) {
                mThumbColor = a.getColor(R.styleable.ProgressSeekBar_thumbColor, mThumbColor);
            }

            if (a.hasValue(R.styleable.ProgressSeekBar_backgroundDotActiveColor)) {
                mBackgroundDotActiveColor = a.getColor(R.styleable.ProgressSeekBar_backgroundDotActiveColor, mBackgroundDotActiveColor);
            }
            if (a.hasValue(R.styleable.ProgressSeekBar_backgroundDotInactiveColor)) {
                mBackgroundDotInactiveColor = a.getColor(R.styleable.ProgressSeekBar_backgroundDotInactiveColor, mBackgroundDotInactiveColor);
            }
            if (a.hasValue(R.styleable.ProgressSeekBar_backgroundDotSize)) {
                mBackgroundDotSize = a.getDimensionPixelSize(R.styleable.ProgressSeekBar_backgroundDotSize, mBackgroundDotSize);
            }

            a.recycle();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Must run before the paints are created: each paint takes its color at this moment, so
        // later changes to the color fields do not reach them.
        updateCustomAttributes(context, attrs);
        selected = new Paint(Paint.ANTI_ALIAS_FLAG);
        selected.setColor(mBackgroundDotActiveColor);
        selected.setStyle(Paint.Style.FILL);

        unselected = new Paint(Paint.ANTI_ALIAS_FLAG);
        unselected.setColor(mBackgroundDotInactiveColor);
        unselected.setStyle(Paint.Style.FILL);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(mThumbColor);
        circlePaint.setStyle(Paint.Style.FILL);

        // Touches are consumed so the user cannot move the progress.
        this.setOnTouchListener((v, event) -> {
            return true;
        });

        // With a transparent color in SRC mode, the color filter replaces every thumb pixel with
        // transparent. The superclass therefore draws no visible thumb, and the circle drawn in
        // onDraw marks the position instead.
        ShapeDrawable thumb = new ShapeDrawable(new OvalShape());
        thumb.setIntrinsicHeight(mThumbSize);
        thumb.setIntrinsicWidth(mThumbSize);
        thumb.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        this.setThumb(thumb);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The superclass draws first, and the dots and circle are painted over what it produced.
        super.onDraw(canvas);
        drawBackground(canvas);
        drawThumb(canvas);
    }
}
