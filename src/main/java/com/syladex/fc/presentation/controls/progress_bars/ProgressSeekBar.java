/*
 * A read-only dotted progress indicator built on a seek bar. Constructors first take default sizes
 * and colours from resources and the theme, then init lets XML attributes override them, builds
 * three fill paints and swaps in a thumb drawable that paints nothing. Each draw pass lays a row
 * of dots across the width, minus a padding of two thumb sizes on each side, and colours the dots
 * left of the progress position as active. It then paints a thumb-sized circle at that position.
 * Every touch is consumed, so only code can change the progress.
 */
package com.syladex.fc.presentation.controls.progress_bars;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syladex.fc.R;

import app.util2.AppUtilsKt;

import androidx.appcompat.widget.AppCompatSeekBar;

public class ProgressSeekBar extends AppCompatSeekBar {
    private Paint selected;
    private Paint unselected;
    /**
     * Overwritten on every draw pass: drawThumb sets it to the thumb size and drawBackground sets
     * it to the dot size that its loop reads.
     */
    private float dotRadius = 3.0f;

    private Paint circlePaint;

    /**
     * Field initializers run after the super constructor and before init, so these resource and
     * theme values are only defaults that updateCustomAttributes may replace.
     */
    private int mThumbSize = AppUtilsKt.getDimensionDp(getContext(), R.dimen.textSizeForProgress);
    private int mThumbColor = AppUtilsKt.getThemeColor(getContext(), R.attr.colorProgressBar);
    /**
     * Integer division truncates: a 20 px dimension gives a dot size of 2.
     */
    private int mBackgroundDotSize = getResources().getDimensionPixelSize(R.dimen.textSizeForDetailedProgress) / 7;
    private int mBackgroundDotActiveColor = AppUtilsKt.getThemeColor(getContext(), R.attr.colorProgressBar);
    private int mBackgroundDotInactiveColor = AppUtilsKt.getThemeColor(getContext(), R.attr.colorProgressBarBackground);

    public ProgressSeekBar(Context context) {
        super(context, null);
        init(context, null);
    }

    public ProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProgressSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        // Attributes must be read before the paints and thumb are built, because those copy the
        // colour and size fields.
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

        // Returning true from an OnTouchListener keeps the event from reaching the seek bar's own
        // onTouchEvent. Taps and drags therefore never move the progress; only setProgress does.
        setOnTouchListener(ProgressSeekBar::consumeTouch);

        ShapeDrawable dProgressThumb = new ShapeDrawable(new OvalShape());
        dProgressThumb.setIntrinsicHeight(mThumbSize);
        dProgressThumb.setIntrinsicWidth(mThumbSize);
        // A transparent colour with SRC mode makes the drawable paint nothing, yet its intrinsic
        // size still sizes the thumb. drawThumb paints the visible one.
        dProgressThumb.setColorFilter(0, PorterDuff.Mode.SRC);
        setThumb(dProgressThumb);
    }

    private void updateCustomAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        // Only attributes present in XML replace a default. The array is recycled at the end so
        // the framework can reuse it.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ProgressSeekBar);

        if (attributes.hasValue(R.styleable.ProgressSeekBar_thumbSize)) {
            mThumbSize = attributes.getDimensionPixelSize(R.styleable.ProgressSeekBar_thumbSize, mThumbSize);
        }

        if (attributes.hasValue(R.styleable.ProgressSeekBar_thumbColor)) {
            mThumbColor = attributes.getColor(R.styleable.ProgressSeekBar_thumbColor, mThumbColor);
        }

        if (attributes.hasValue(R.styleable.ProgressSeekBar_backgroundDotActiveColor)) {
            mBackgroundDotActiveColor = attributes.getColor(R.styleable.ProgressSeekBar_backgroundDotActiveColor, mBackgroundDotActiveColor);
        }

        if (attributes.hasValue(R.styleable.ProgressSeekBar_backgroundDotInactiveColor)) {
            mBackgroundDotInactiveColor = attributes.getColor(R.styleable.ProgressSeekBar_backgroundDotInactiveColor, mBackgroundDotInactiveColor);
        }

        if (attributes.hasValue(R.styleable.ProgressSeekBar_backgroundDotSize)) {
            mBackgroundDotSize = attributes.getDimensionPixelSize(R.styleable.ProgressSeekBar_backgroundDotSize, mBackgroundDotSize);
        }

        attributes.recycle();
    }

    private static boolean isTouchConsumed(final View v, final MotionEvent event) {
        // Always consume touch events
        return true;
    }

    public static boolean consumeTouch(final View v, final MotionEvent event) {
        return isTouchConsumed(v, event);
    }

    private void drawThumb(Canvas canvas) {
        // Worked example: thumb size 10 gives padding 20. A width of 240 leaves 200 px. With max
        // 11 the step is 20 px, and progress 5 puts the circle centre at 100 + 20 = 120.
        int padding = mThumbSize * 2;
        float cY = 0.5f * canvas.getHeight();
        int lengthToDraw = getWidth() - (int) (2 * padding);
        float stepByPixel = (float) lengthToDraw / (getMax() - 1);
        dotRadius = mThumbSize;
        float x = getProgress() * stepByPixel;
        canvas.drawCircle(x + padding, cY, mThumbSize, circlePaint);
    }

    private void drawBackground(Canvas canvas) {
        int padding = mThumbSize * 2;
        float cY = 0.5f * canvas.getHeight();
        int lengthToDraw = getWidth() - (int) (2 * padding);
        float stepByPixel = (float) lengthToDraw / (getMax() - 1);
        dotRadius = mBackgroundDotSize;
        // A dot counts as passed when its offset i is below the progress offset x. With step 20
        // and progress 5, dots at i = 0 up to 96 use the active paint.
        float x = getProgress() * stepByPixel;
        // Dot centers are 4 radii apart, leaving a gap of one diameter. The step is at least 1,
        // so a zero dotRadius still lets i advance.
        for (int i = 0; i <= lengthToDraw; i = (int) (i + Math.max(1f, 4 * dotRadius))) {
            canvas.drawCircle(i + padding, cY, dotRadius, i + padding < x + padding ? selected : unselected);
        }
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        // The standard bar is drawn first, then the dots over it, then the thumb last so it covers
        // the dots under it.
        super.onDraw(canvas);
        drawBackground(canvas);
        drawThumb(canvas);
    }
}
