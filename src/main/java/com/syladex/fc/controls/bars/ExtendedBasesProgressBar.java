/*
 * Reuses the stadium track and arcs of ClassicBasesProgressBar but replaces the percent text with
 * three counts: not learned, learning (game plus Leitner) and learned. The counts are joined by
 * bullets and drawn left to right after the triangle. initPainters, which the superclass
 * constructor calls, swaps in a smaller text paint and builds a five-entry colour list. drawText
 * refills a matching list of five strings on each draw and paints each string in its colour.
 */
package com.syladex.fc.controls.bars;

import H2.a_2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.syladex.fc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Deprecated
public class ExtendedBasesProgressBar extends ClassicBasesProgressBar {
    /**
     * Both lists are created in initPainters while the superclass constructor runs; giving these
     * fields initializers would replace them afterwards, because Java runs subclass field
     * initializers after super() returns.
     */
    private List<String> mNumbers;
    private List<Integer> mNumberColours;

    public ExtendedBasesProgressBar(Context context) {
        super(context);
    }

    public ExtendedBasesProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedBasesProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawText(Canvas canvas) {
        Rect rect = new Rect();

        String text;
        // The game and Leitner counts are shown as one learning number.
        int isLearningWords = (mIsGameLearningWords + mIsLeitnerLearningWords);
        // The joined string is measured only for its height, which sets the shared baseline.
        text = String.format(Locale.getDefault(), "%d•%d•%d", mNotLearnedWords, isLearningWords, mHaveLearnedWords);
        mTextPaint.getTextBounds(text, 0, text.length(), rect);

        int text_height = rect.height();

        // The gap between pieces is half a space width, rounded.
        int spaceWidth = Math.round(mTextPaint.measureText(" ") * 0.5f);

        mNumbers.clear();
        mNumbers.add(String.format(Locale.getDefault(), "%d", mNotLearnedWords));
        mNumbers.add("•");
        mNumbers.add(String.format(Locale.getDefault(), "%d", isLearningWords));
        mNumbers.add("•");
        mNumbers.add(String.format(Locale.getDefault(), "%d", mHaveLearnedWords));

        // Starts 0.9 of the content height in from the left, past the triangle at the left end;
        // the baseline sits half the text height below the vertical centre.
        float x = mXBegin + (int) (mHeight * 0.9);
        float y = mYBegin + mHeight / 2f + (int) Math.floor(text_height / 2d);
        int index = 0;
        // Bounded by the five colours, which line up with the five strings: the two outer numbers
        // get the text colour, the bullets a half-alpha colour, and the learned count its own
        // colour. In disabled mode the disabled paint is used instead, so the per-piece colours do
        // not show.
        for (index = 0; index < mNumberColours.size(); index++) {
            text = mNumbers.get(index);
            mTextPaint.getTextBounds(text, 0, text.length(), rect);
            mTextPaint.setColor(mNumberColours.get(index));
            canvas.drawText(text, x, y, (mDisabledMode) ? mDisabledTextPaint : mTextPaint);
            x += rect.width() + spaceWidth;
        }
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void initPainters() {
        super.initPainters();

        // Replaces the superclass text paint with a smaller size and no typeface; the other paints
        // stay as the superclass set them.
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(a_2.a.m(getContext(), R.attr.fc_progress_bar_text));
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.fc_progress_bar_percent_size_small));

        mNumberColours = new ArrayList<>(5);
        mNumberColours.add(a_2.a.m(getContext(), R.attr.fc_progress_bar_text));
        mNumberColours.add(applyAlpha(128, a_2.a.m(getContext(), 2130968952)));
        mNumberColours.add(a_2.a.m(getContext(), R.attr.fc_progress_bar_text));
        mNumberColours.add(applyAlpha(128, a_2.a.m(getContext(), 2130968952)));
        mNumberColours.add(a_2.a.m(getContext(), 2130968940));

        mNumbers = new ArrayList<>(5);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Repeats the superclass draw sequence; the drawText call here resolves to the override
        // above.
        mXBegin = getPaddingLeft();
        mXEnd = getWidth() - getPaddingRight();
        mYBegin = getPaddingTop();
        mYEnd = getHeight() - getPaddingBottom();

        mWidth = mXEnd - mXBegin;
        mHeight = mYEnd - mYBegin;
        int progress_bar_length = Math.min(mWidth, mHeight);

        double apothem = progress_bar_length / 2f - 2.5;

        // center of the circle
        float cx, cy;
        cx = getHeight() / 2f;
        cy = getHeight() / 2f;

        drawProgressBackground(canvas);
        if (!mDisabledMode) {
            int part_percent;
            int percent;

            percent = 100 - mProgressNotLearned;
            if (percent < 0) {
                part_percent = 0;
            } else if (percent > 100) {
                part_percent = 100;
            } else {
                part_percent = percent;
            }

            drawProgress(canvas, part_percent, mProgressIsLearningPaint);
            drawProgress(canvas, mProgress, mProgressHaveLearnedPaint);
        }
        drawPlayTriangle(canvas, (float) apothem / 1.8f, new Point((int) cx, (int) cy));

        drawText(canvas);
        drawLeitnerNeedWordsToLearn(canvas);
    }
}
