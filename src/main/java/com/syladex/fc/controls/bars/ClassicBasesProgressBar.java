/*
 * Draws a stadium-shaped progress track as four strokes: the top edge, the right half-circle, the
 * bottom edge and the left half-circle, going clockwise from the top-left. onDraw recomputes the
 * padded bounds into shared fields on every pass and paints the full track. Unless disabled mode
 * is on, it then overlays a learning arc and a learned arc, each a 0–100 value split across four
 * 25% parts. A play triangle sits in the left end, the percent text in the right end, and an
 * optional count badge near the top-right corner. setProgress and setProgressInfo supply the state
 * and request a redraw.
 */
package com.syladex.fc.controls.bars;

import H2.a_2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.syladex.fc.R;

import java.util.Locale;

@Deprecated
public class ClassicBasesProgressBar extends View {
    /**
     * Created once in initPainters; the draw methods switch to the disabled variants when
     * mDisabledMode is set.
     */
    protected Paint mProgressNotLearnedPaint, mProgressIsLearningPaint, mProgressHaveLearnedPaint, mTrianglePaint,
            mTextPaint, mLeitnerNeedToLearnWordsPaint, mLeitnerNeedToLearnWordsTextPaint;
    protected Paint mDisabledProgressPaint, mDisabledTrianglePaint, mDisabledTextPaint;
    protected int mProgress = 0;
    /**
     * Raw word counts stored by setProgressInfo; the subclass prints them as text.
     */
    protected int mNotLearnedWords = 0, mIsGameLearningWords = 0, mIsLeitnerLearningWords = 0, mHaveLearnedWords = 0;
    /**
     * Percent shares of the four counts, each truncated to int; onDraw reads only
     * mProgressNotLearned.
     */
    protected int mProgressNotLearned = 0, mProgressGameLearning = 0, mProgressLeitnerLearning = 0, mProgressHaveLearned = 0;
    protected int mLeitnerNeedToLearnWord = 0;
    protected boolean mDisabledMode = false;

    /**
     * Padded content bounds and size, rewritten at the start of each onDraw; the drawing helpers
     * read them, so they hold meaningful values only once a draw has begun.
     */
    protected int mXBegin;
    protected int mYBegin;
    protected int mXEnd;
    protected int mYEnd;
    protected int mWidth;
    protected int mHeight;

    public ClassicBasesProgressBar(Context context) {
        super(context);
        init();
    }

    public ClassicBasesProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClassicBasesProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Keeps the RGB of color and replaces its alpha, so 204 of 255 gives about 80% opacity.
     */
    protected int applyAlpha(int alpha, int color) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Draws a filled, round-cornered badge with the count near the top-right; nothing is drawn
     * when the count is zero or negative.
     */
    protected void drawLeitnerNeedWordsToLearn(Canvas canvas) {
        if (mLeitnerNeedToLearnWord > 0) {
            final String text;
            if (mLeitnerNeedToLearnWord > 99) {
                text = "∞";
            } else {
                text = String.valueOf(mLeitnerNeedToLearnWord);
            }

            int h, w;
            Rect rect = new Rect();
            mLeitnerNeedToLearnWordsTextPaint.getTextBounds(text, 0, text.length(), rect);

            // The badge is the text bounds plus padding, made at least as wide as it is high so
            // that one digit gives a circle.
            h = rect.height() + a_2.a.i(7);
            w = rect.width() + a_2.a.i(10);
            if (w < h) {
                w = h;
            }
            // Centred vertically on a third of the content height, then shifted up a little.
            int top = (mYEnd - mYBegin) / 3 - (h / 2 + a_2.a.i(2));
            RectF rectF = new RectF(mXEnd - w, top, mXEnd, top + h);
            canvas.drawRoundRect(rectF, 55, 55, mLeitnerNeedToLearnWordsPaint);
            // Centres the text in the badge: x = mXEnd - (w + textWidth)/2 leaves (w -
            // textWidth)/2 on each side; e.g. w 40 and text 20 give x = mXEnd - 30, which is 10 in
            // from the badge's left edge.
            int deltaWidth = (w + rect.width()) / 2;
            int deltaHeight = (h + rect.height()) / 2;
            canvas.drawText(text, mXEnd - deltaWidth, top + deltaHeight, mLeitnerNeedToLearnWordsTextPaint);
        }
    }

    /**
     * Right half-circle of the track: an arc in the square box at the right end, starting at the
     * top (-90) and sweeping 180 degrees clockwise to the bottom.
     */
    protected void drawPartOne(Canvas canvas, Paint p) {
        RectF rectF = new RectF(
                mXEnd - mHeight,
                mYBegin,
                mXEnd,
                mYEnd);
        canvas.drawArc(rectF,
                -90,
                180,
                false,
                p);
    }

    /**
     * Left half-circle: starts at the bottom (90) and sweeps clockwise back up to the top, which
     * closes the loop.
     */
    protected void drawPartThree(Canvas canvas, Paint p) {
        RectF rectF = new RectF(
                mXBegin,
                mYBegin,
                mXBegin + mHeight,
                mYEnd);
        canvas.drawArc(rectF,
                90,
                180,
                false,
                p);
    }

    /**
     * Bottom straight edge, spanning between the centres of the two end arcs.
     */
    protected void drawPartTwo(Canvas canvas, Paint p) {
        int h = (int) (mHeight / 2f);
        canvas.drawLine(mXBegin + h,
                mYEnd,
                mXEnd - h,
                mYEnd,
                p);
    }

    protected void drawPartZero(Canvas canvas, Paint p) {
        int h = (int) (mHeight / 2f);
        canvas.drawLine(mXBegin + h,
                mYBegin,
                mXEnd - h,
                mYBegin,
                p);
    }

    /**
     * Vertices lie at -30, 90 and 210 degrees from cp, 120 degrees apart; with findTrianglePoint's
     * axes, 90 is straight right, so the triangle points right.
     */
    protected void drawPlayTriangle(Canvas canvas, float apothem, Point cp) {
        Point p1, p2, p3;
        Path path = new Path();
        p1 = new Point(findTrianglePoint(cp, apothem, -30));
        p2 = new Point(findTrianglePoint(cp, apothem, 90));
        p3 = new Point(findTrianglePoint(cp, apothem, 210));
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.close();
        canvas.drawPath(path, (mDisabledMode) ? mDisabledTrianglePaint : mTrianglePaint);
    }

    /**
     * Splits a 0–100 value over the four 25% parts in clockwise order: full parts first, then the
     * remainder scaled to that part's own 0–100. E.g. 60 fills parts 0 and 1 and draws part 2 at
     * (60-50)*4 = 40%. At 100 the count of 4 is capped to 3, which leaves 25, and that fills part
     * 3 at 100%.
     */
    protected void drawProgress(Canvas canvas, int progress, Paint p) {
        int part_count = (int) Math.floor(progress / 25f);
        if (part_count > 3) {
            part_count = 3;
        }
        for (int index = 0; index < part_count; index++) {
            drawProgressForPart(canvas, index, 100, p);
        }

        int percent = progress - part_count * 25;
        if (percent > 0) {
            drawProgressForPart(canvas, part_count, percent * 4, p);
        }
    }

    /**
     * Full track under the progress strokes, in the not-learned or the disabled colour.
     */
    protected void drawProgressBackground(Canvas canvas) {
        Paint background_paint = (mDisabledMode) ? mDisabledProgressPaint : mProgressNotLearnedPaint;
        drawPartZero(canvas, background_paint);
        drawPartOne(canvas, background_paint);
        drawPartTwo(canvas, background_paint);
        drawPartThree(canvas, background_paint);
    }

    /**
     * Indexes outside 0–3 match no case, so nothing is drawn for them.
     */
    protected void drawProgressForPart(Canvas canvas, int part_index, int percent, Paint p) {
        switch (part_index) {
            case 0: {
                drawProgressForPartZero(canvas, percent, p);
                break;
            }
            case 1: {
                drawProgressForPartOne(canvas, percent, p);
                break;
            }
            case 2: {
                drawProgressForPartTwo(canvas, percent, p);
                break;
            }
            case 3: {
                drawProgressForPartThree(canvas, percent, p);
            }
        }
    }

    /**
     * The sweep is the part percent of 180 degrees, starting from the top; 50 gives 90 degrees,
     * ending at the right-most point.
     */
    protected void drawProgressForPartOne(Canvas canvas, int part_percent, Paint p) {
        int partArcAmount = (int) (180 * (part_percent / 100f));

        RectF rectF = new RectF(
                mXEnd - mHeight,
                mYBegin,
                mXEnd,
                mYEnd);
        canvas.drawArc(rectF,
                -90,
                partArcAmount,
                false,
                p);
    }

    protected void drawProgressForPartThree(Canvas canvas, int part_percent, Paint p) {
        int partArcAmount = (int) (180 * (part_percent / 100f));
        RectF rectF = new RectF(
                mXBegin,
                mYBegin,
                mXBegin + mHeight,
                mYEnd);
        canvas.drawArc(rectF,
                90,
                partArcAmount,
                false,
                p);

    }

    /**
     * The bottom edge fills from its right end leftwards, so progress continues clockwise from the
     * right arc.
     */
    protected void drawProgressForPartTwo(Canvas canvas, int part_percent, Paint p) {
        int padding = (int) (mHeight / 2f);
        // The straight length leaves out the two half-circles, which take mHeight/2 at each end.
        int partWidth = mXEnd - mXBegin - mHeight;
        int partLength = (int) (partWidth * (part_percent / 100f));
        canvas.drawLine(mXEnd - padding - partLength,
                mYEnd,
                mXEnd - padding,
                mYEnd,
                p);
    }

    /**
     * The top edge fills left to right from the start of the straight part; 50% of a 200-pixel
     * straight gives 100 pixels.
     */
    protected void drawProgressForPartZero(Canvas canvas, int part_percent, Paint p) {
        int padding = (int) (mHeight / 2f);
        int partWidth = mXEnd - mXBegin - mHeight;
        int partLength = (int) (partWidth * (part_percent / 100f));
        canvas.drawLine(mXBegin + padding,
                mYBegin,
                mXBegin + padding + partLength,
                mYBegin,
                p);
    }

    /**
     * Centres the percent text on the right end of the view: x is the width minus half the height,
     * the centre of the right half-circle when there is no padding.
     */
    protected void drawText(Canvas canvas) {
        Rect rect;
        rect = new Rect();
        float cx, cy;
        cy = getHeight() / 2f;
        cx = getWidth() - getHeight() / 2f;
        String s = String.format(Locale.getDefault(), "%d%%", mProgress);
        mTextPaint.getTextBounds(s, 0, s.length(), rect);
        // Shifts by half the measured bounds to centre the text; the baseline goes half the text
        // height below centre, less one pixel.
        canvas.drawText(s,
                cx - (int) Math.ceil(rect.width() / 2f),
                cy + (int) Math.ceil(rect.height() / 2f) - 1f,
                (mDisabledMode) ? mDisabledTextPaint : mTextPaint);
    }

    protected double AngleToRadian(double angle) {
        return angle * Math.PI / 180;
    }

    /**
     * Computes x = r·sin(degree) and y = r·cos(degree), so 0 degrees points down on the canvas, 90
     * right and 180 up; results are truncated to int pixels.
     */
    protected Point findTrianglePoint(Point cp, double r, double degree) {
        float x1, y1;

        x1 = (float) Math.sin(AngleToRadian(degree)) * (float) r;
        y1 = (float) r * (float) Math.cos(AngleToRadian(degree));

        return new Point((int) x1 + cp.x, (int) y1 + cp.y);
    }

    public boolean getDisableMode() {
        return mDisabledMode;
    }

    public int getLeitnerNeedToLearnWord() {
        return mLeitnerNeedToLearnWord;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Every constructor calls this, so the paints exist before the first draw; subclasses override
     * initPainters to replace paints.
     */
    protected void init() {
        initPainters();
        setClickable(true);
    }

    protected void initPainters() {
        mProgressNotLearnedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressNotLearnedPaint.setColor(a_2.a.m(getContext(), R.attr.fc_progress_bar_not_learn));
        mProgressNotLearnedPaint.setStyle(Paint.Style.STROKE);
        mProgressNotLearnedPaint.setStrokeWidth(a_2.a.K(getContext(), R.dimen.fc_syladex_bar_width));

        mProgressIsLearningPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressIsLearningPaint.setColor(a_2.a.m(getContext(), R.attr.fc_progress_bar_is_learning));
        mProgressIsLearningPaint.setStyle(Paint.Style.STROKE);
        // The learning and learned strokes get round caps, while the background keeps the default
        // cap.
        mProgressIsLearningPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressIsLearningPaint.setStrokeWidth(a_2.a.K(getContext(), R.dimen.fc_syladex_bar_light_width));

        mProgressHaveLearnedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressHaveLearnedPaint.setColor(a_2.a.m(getContext(), R.attr.fc_progress_bar_have_learned));
        mProgressHaveLearnedPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressHaveLearnedPaint.setStyle(Paint.Style.STROKE);
        mProgressHaveLearnedPaint.setStrokeWidth(a_2.a.K(getContext(), R.dimen.fc_syladex_bar_light_width_small));

        mTrianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTrianglePaint.setColor(applyAlpha(204, a_2.a.m(getContext(), R.attr.fc_progress_bar_center)));
        mTrianglePaint.setStyle(Paint.Style.FILL);
        mTrianglePaint.setStrokeWidth(5);
        // Rounds the filled triangle's corners; the disabled triangle paint has no such effect.
        CornerPathEffect cornerPathEffect = new CornerPathEffect(6);
        mTrianglePaint.setPathEffect(cornerPathEffect);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(a_2.a.m(getContext(), R.attr.fc_progress_bar_text));
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.fc_progress_bar_percent_size));

        mLeitnerNeedToLearnWordsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLeitnerNeedToLearnWordsPaint.setColor(a_2.a.m(getContext(), R.attr.fc_staistics_leitner_progress_background));
        mLeitnerNeedToLearnWordsPaint.setStyle(Paint.Style.FILL);

        mLeitnerNeedToLearnWordsTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLeitnerNeedToLearnWordsTextPaint.setColor(a_2.a.m(getContext(), R.attr.fc_staistics_leitner_progress_text));
        mLeitnerNeedToLearnWordsTextPaint.setStyle(Paint.Style.FILL);
        mLeitnerNeedToLearnWordsTextPaint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        mLeitnerNeedToLearnWordsTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.fc_leitner_blocks_learn_word_small));

        mDisabledProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDisabledProgressPaint.setColor(applyAlpha(64, a_2.a.m(getContext(), R.attr.attention_icon)));
        mDisabledProgressPaint.setStyle(Paint.Style.STROKE);
        mDisabledProgressPaint.setStrokeWidth(a_2.a.K(getContext(), R.dimen.fc_syladex_bar_width));

        mDisabledTrianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDisabledTrianglePaint.setColor(applyAlpha(96, a_2.a.m(getContext(), R.attr.attention_icon)));
        mDisabledTrianglePaint.setStyle(Paint.Style.FILL);
        mDisabledTrianglePaint.setStrokeWidth(5);

        mDisabledTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDisabledTextPaint.setColor(applyAlpha(128, a_2.a.m(getContext(), R.attr.attention_icon)));
        mDisabledTextPaint.setStyle(Paint.Style.FILL);
        mDisabledTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.fc_progress_bar_percent_size));
        mDisabledTextPaint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bounds are read from padding and size on every draw, so a change of layout needs no
        // extra hook.
        mXBegin = getPaddingLeft();
        mXEnd = getWidth() - getPaddingRight();
        mYBegin = getPaddingTop();
        mYEnd = getHeight() - getPaddingBottom();

        mWidth = mXEnd - mXBegin;
        mHeight = mYEnd - mYBegin;
        // The triangle radius comes from the shorter side: e.g. 300×60 gives 60/2 - 2.5 = 27.5,
        // which is later divided by 1.8 to about 15.
        int progress_bar_length = Math.min(mWidth, mHeight);

        double apothem = progress_bar_length / 2f - 2.5;

        // center of the circle
        float cx, cy;
        // Both coordinates use the height, which places the triangle in the square at the left
        // end.
        cx = getHeight() / 2f;
        cy = getHeight() / 2f;

        drawProgressBackground(canvas);
        if (!mDisabledMode) {
            int part_percent;
            int percent;
            // The learning arc covers everything outside the not-learned share, clamped to 0–100;
            // e.g. 60% not learned draws 40. The learned arc from mProgress is drawn next and
            // starts at the same point, so it lies over the start of the learning arc.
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

    /**
     * Neither this setter nor setLeitnerNeedToLearnWord calls invalidate, so the change shows on
     * the next redraw.
     */
    public void setDisableMode(boolean disableMode) {
        this.mDisabledMode = disableMode;
    }

    public void setLeitnerNeedToLearnWord(int learnLeitnerNeedWords) {
        mLeitnerNeedToLearnWord = learnLeitnerNeedWords;
    }

    /**
     * Sets the learned arc and the percent text; drawProgress expects 0–100 and splits it into
     * four 25% parts.
     */
    public void setProgress(int i) {
        this.mProgress = i;
        invalidate();
    }

    /**
     * The shares are truncated, so they can sum to less than 100: counts 3,1,0,1 give 60,20,0,20.
     * If every count is zero the sum is 0, each division gives NaN and the int cast gives 0, so
     * the learning arc is drawn full. mProgress is not changed here.
     */
    public void setProgressInfo(int notLearnedWords, int isGameLearningWords, int isLeitnerLearningWords, int haveLearnedWords) {
        this.mNotLearnedWords = notLearnedWords;
        this.mIsGameLearningWords = isGameLearningWords;
        this.mIsLeitnerLearningWords = isLeitnerLearningWords;
        this.mHaveLearnedWords = haveLearnedWords;

        float sum = notLearnedWords + isGameLearningWords + isLeitnerLearningWords + haveLearnedWords;
        this.mProgressNotLearned = (int) (100f * notLearnedWords / sum);
        this.mProgressGameLearning = (int) (100f * isGameLearningWords / sum);
        this.mProgressLeitnerLearning = (int) (100f * isLeitnerLearningWords / sum);
        this.mProgressHaveLearned = (int) (100f * haveLearnedWords / sum);

        invalidate();
    }
}
