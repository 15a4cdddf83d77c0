/*
 * Draws a rounded, pill-shaped button with centred text and, while a countdown runs, a stroked
 * outline whose length tracks the time left. A CountDownTimer started by startTimer or resumeTimer
 * updates mProgress and mCurrentSeconds on each tick and calls invalidate; onDraw then paints the
 * background, the progress outline and the text from that shared state. Clicks and touches go
 * through wrapper listeners installed once in init, which cancel the countdown on click and track
 * the pressed state. When the countdown finishes without a click, the run-out listener is called.
 */
package com.syladex.fc.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syladex.fc.R;

import v2.a_2;

public class ProgressRoundButton extends View {

    /**
     * Fixed sample whose measured height sets the vertical text offset, so the baseline doesn't
     * move as the label's characters change.
     */
    private static final String HEIGHT_SAMPLE_TEXT = "abiPJ";

    /**
     * Percentage of the outline to draw, set by onTick; drawProgress maps 0 to 100 onto four parts
     * of 25 each.
     */
    protected float mProgress = 0;
    /**
     * Seconds that count as a full outline in onTick's progress formula, and the start value for
     * startTimer() with no argument.
     */
    protected int mTotalSeconds = 1;
    /**
     * Whole seconds left, truncated from the timer's milliseconds; runTimer restarts from this
     * value, so a restart drops any fraction of a second.
     */
    protected int mCurrentSeconds = 1;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; it selects the pressed background
     * paint.
     */
    protected boolean mPressed = false;
    /**
     * These rectangles are reused on every onDraw; mRectDecreased is the padded area inset so the
     * progress stroke lies inside the background.
     */
    protected Rect mRect = new Rect();
    protected RectF mRectF = new RectF();
    protected Rect mRectDecreased = new Rect();
    protected Paint mBackgroundPaint;
    protected Paint mBackgroundPressedPaint;
    protected Paint mProgressLinePaint;
    /**
     * Non-null while a countdown exists, including while paused; onDraw draws the outline only in
     * that case.
     */
    protected CountDownTimer mTimer = null;
    /**
     * Listeners supplied by callers; the listeners actually registered on the view are the
     * wrappers from updateListeners, which forward to these.
     */
    protected OnClickListener mUserOnClickListener = null;
    protected OnTouchListener mUserOnTouchListener = null;
    protected OnClickListener mUserOnTimeRunOutListener = null;
    protected Paint mTextPaint;
    protected String mText = "";

    public ProgressRoundButton(Context context) {
        super(context);
        init(context, null);
    }

    public ProgressRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProgressRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Applies each styleable attribute by index only when it is present, so the defaults from
     * initPainters stay otherwise; it must run after initPainters because it sets colours and
     * sizes on those paints.
     */
    private void updateCustomAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ProgressRoundButton);
            if (attributes.hasValue(2)) {
                final int defColor = a_2.a.m(context, 2130968892);
                int color = attributes.getColor(2, defColor);
                this.mTextPaint.setColor(color);
            }
            int textStyle = Typeface.NORMAL;
            if (attributes.hasValue(1)) {
                textStyle = attributes.getInt(1, Typeface.NORMAL);
            }

            String textFamily = "sans-serif-normal";
            if (attributes.hasValue(5)) {
                textFamily = attributes.getString(5);
            }
            // The typeface is rebuilt only if a style or a family was given; the missing one falls
            // back to NORMAL or "sans-serif-normal".
            if (attributes.hasValue(1) ||
                    attributes.hasValue(5)) {
                mTextPaint.setTypeface(Typeface.create(textFamily, textStyle));
            }

            if (attributes.hasValue(0)) {
                final int defSize = a_2.a.K(context, 2131166170);
                int size = attributes.getDimensionPixelSize(0, defSize);
                this.mTextPaint.setTextSize(size);
            }
            if (attributes.hasValue(4)) {
                this.mText = attributes.getText(4).toString();
            }
            if (attributes.hasValue(6)) {
                final int color = attributes.getColor(6, 0);
                this.mBackgroundPaint.setColor(color);
            }
            if (attributes.hasValue(8)) {
                final int color = attributes.getColor(8, 0);
                this.mBackgroundPressedPaint.setColor(color);
            }
            if (attributes.hasValue(7)) {
                final int color = attributes.getColor(7, Color.WHITE);
                this.mProgressLinePaint.setColor(color);
            }

            // Returns the TypedArray to its pool once all values are read.
            attributes.recycle();
        }
    }

    /**
     * The wrappers are registered through super because this class's own setOnClickListener and
     * setOnTouchListener only store the caller's listener.
     */
    private void updateListeners()
    {
        super.setOnClickListener(v -> {
            // A click stops and drops the countdown before forwarding, so onFinish and the run-out
            // listener no longer fire for that run.
            if (this.mTimer != null)
            {
                this.mTimer.cancel();
                this.mTimer = null;
            }
            final OnClickListener listener = this.mUserOnClickListener;
            if (listener != null) {
                listener.onClick(v);
            }
        });
        super.setOnTouchListener(new OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final OnTouchListener listener = ProgressRoundButton.this.mUserOnTouchListener;
                // The caller's return value is ignored; this wrapper always returns false, so
                // View's own touch handling still runs and can produce the click.
                if (listener != null) {
                    listener.onTouch(view, event);
                }
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    ProgressRoundButton.this.mPressed = true;
                    ProgressRoundButton.this.invalidate();
                } else if(event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL){
                    ProgressRoundButton.this.mPressed = false;
                    ProgressRoundButton.this.invalidate();
                }
                return false;
            }
        });
    }

    /**
     * Called from onFinish when the countdown reaches its end, passing this view as the clicked
     * view.
     */
    protected void callOnTimeRunOut() {
        final OnClickListener listener = this.mUserOnTimeRunOutListener;
        if (listener != null) {
            listener.onClick(this);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.mUserOnClickListener = l;
    }

    public void setOnTimeRunOutListener(OnClickListener l) {
        this.mUserOnTimeRunOutListener = l;
    }

    public void clearListeners() {
        this.mUserOnTouchListener = null;
        this.mUserOnTimeRunOutListener = null;
        this.mUserOnClickListener = null;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        this.mUserOnTouchListener = l;
    }

    /**
     * Order matters: the paints must exist before attributes recolour them, and the wrappers are
     * installed last.
     */
    protected void init(Context context, AttributeSet attrs) {
        initPainters();
        updateCustomAttributes(context, attrs);
        this.updateListeners();
    }

    protected void initPainters() {
        this.mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.mBackgroundPressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mBackgroundPressedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.mProgressLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mProgressLinePaint.setStyle(Paint.Style.STROKE);
        this.mProgressLinePaint.setStrokeCap(Paint.Cap.ROUND);
        this.mProgressLinePaint.setStrokeJoin(Paint.Join.ROUND);
        this.mProgressLinePaint.setStrokeWidth(a_2.a.h(2.0f));

        this.mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mTextPaint.setColor(Color.WHITE);
        this.mTextPaint.setStyle(Paint.Style.FILL);
        int textSize = getResources().getDimensionPixelSize(2131166164);
        this.mTextPaint.setTextSize(textSize);
    }

    @Override
    synchronized protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.mRect.left = this.getPaddingLeft();
        this.mRect.right = this.getWidth() - this.getPaddingRight();
        this.mRect.top = this.getPaddingTop();
        this.mRect.bottom = this.getHeight() - this.getPaddingBottom();
        this.mRectF.set(mRect);
        this.mRectDecreased.set(mRect);

        this.mRectDecreased.inset(a_2.a.h(2.5f), a_2.a.h(2.5f));

        // Half the shorter side minus 2.5 gives a pill when the width exceeds the height; for
        // example, a 200 by 60 content area gives a radius of 27.5.
        final float radius = (float) (Math.min(this.mRect.width(), this.mRect.height()) / 2f - 2.5);
        this.drawBackground(canvas, radius);
        if (this.mTimer != null) {
            drawProgress(canvas);
        }
        drawText(canvas);
    }

    public int getCurrentSeconds() { return this.mCurrentSeconds; }

    /**
     * Cancels without clearing mTimer, so the outline stays drawn at its last position until
     * resumeTimer starts a new countdown.
     */
    public void pauseTimer() {
        if (this.mTimer != null) {
            this.mTimer.cancel();
        }
    }

    /**
     * Starts a new countdown from mCurrentSeconds; after a pause with 4.7 s left, that is 4 s.
     */
    public void resumeTimer() {
        this.runTimer();
    }

    protected void drawBackground(Canvas canvas, float radius) {
        Paint paint = this.mPressed ? this.mBackgroundPressedPaint : this.mBackgroundPaint;
        canvas.drawRoundRect(this.mRectF, radius, radius, paint);
    }

    // The outline is split into four parts of 25% each: top line, right arc, bottom line, left arc.
    protected void drawProgress(Canvas canvas) {
        // Full parts come first, then the partial one: mProgress 49 gives partsCount 1, so part 0
        // is drawn at 100 and part 1 at (49 - 25) * 4 = 96. The cap at 3 keeps part 3 in range,
        // since mProgress 100 gives (100 - 75) * 4 = 100.
        int partsCount = (int)Math.floor(this.mProgress / 25f);
        if (partsCount > 3) partsCount = 3;
        for(int part = 0; part < partsCount; part++) {
            this.drawProgressForPart(canvas, part, 100f, this.mProgressLinePaint);
        }
        this.drawProgressForPart(canvas, partsCount, (this.mProgress - partsCount * 25) * 4f, this.mProgressLinePaint);
    }

    /**
     * Dispatches to one segment of mRectDecreased; values outside 0 to 3, such as the -1 that
     * floor gives for a slightly negative mProgress, draw nothing.
     */
    protected void drawProgressForPart(Canvas canvas, int part, float currentProgress, Paint paint) {
        switch (part) {
            case 0:
                this.drawProgressForPartZero(canvas, this.mRectDecreased, currentProgress, paint);
                break;
            case 1:
                this.drawProgressForPartOne(canvas, this.mRectDecreased,  currentProgress, paint);
                break;
            case 2:
                this.drawProgressForPartTwo(canvas, this.mRectDecreased,  currentProgress, paint);
                break;
            case 3:
                this.drawProgressForPartThree(canvas, this.mRectDecreased,  currentProgress, paint);
                break;
        }
    }

    /**
     * Top straight edge, starting where the left semicircle ends (half the height in from the
     * left) and running right; its full length is the width minus the height, so 200 by 60 bounds
     * give 140, and 50% draws 70.
     */
    protected void drawProgressForPartZero(Canvas canvas, Rect bounds, float currentProgress, Paint paint) {
        int circleRadius = (int)(bounds.height() / 2f);
        int circleOffsetX = circleRadius;
        int circleOffsetY = 0;
        int lineWidth = (int)((bounds.right - bounds.left - bounds.height()) * (currentProgress / 100f));
        int startX = bounds.left + circleOffsetX;
        int startY = bounds.top + circleOffsetY;
        canvas.drawLine(startX, startY, startX + lineWidth, startY, paint);
    }

    /**
     * Right semicircle in a square whose side is the height, at the right end; it starts at -90
     * degrees (the top) and sweeps clockwise up to 180 degrees, to the bottom.
     */
    protected void drawProgressForPartOne(Canvas canvas, Rect bounds, float currentProgress, Paint paint) {
        RectF circleBounds = new RectF(bounds.right - bounds.height(), bounds.top, bounds.right, bounds.bottom);
        int sweepAngle = (int)((currentProgress / 100f) * 180f);
        canvas.drawArc(circleBounds, -90, sweepAngle, false, paint);
    }

    /**
     * Bottom straight edge, anchored where the right semicircle ends and growing leftwards, which
     * continues the clockwise path.
     */
    protected void drawProgressForPartTwo(Canvas canvas, Rect bounds, float currentProgress, Paint paint) {
        int circleRadius = (int)(bounds.height() / 2f);
        int circleOffsetX = circleRadius;
        int circleOffsetY = 0;
        int lineWidth = (int)((bounds.right - bounds.left - bounds.height()) * (currentProgress / 100f));
        int startX = bounds.right - circleOffsetX - lineWidth;
        int startY = bounds.bottom - circleOffsetY;
        canvas.drawLine(startX, startY, bounds.right - circleOffsetX, startY, paint);
    }

    /**
     * Left semicircle starting at 90 degrees (the bottom) and sweeping clockwise back toward the
     * top, closing the loop where part 0 began.
     */
    protected void drawProgressForPartThree(Canvas canvas, Rect bounds, float currentProgress, Paint paint) {
        RectF circleBounds = new RectF(bounds.left, bounds.top, bounds.left + bounds.height(), bounds.bottom);
        int sweepAngle = (int)((currentProgress / 100f) * 180f);
        canvas.drawArc(circleBounds, 90, sweepAngle, false, paint);
    }

    /**
     * Centres the label horizontally by its own measured width and vertically by half the sample
     * text's height, so the baseline stays fixed.
     */
    protected void drawText(Canvas canvas) {
        Rect bounds = new Rect();
        Rect boundsHeightSample = new Rect();
        // String.valueOf turns a null mText into "null" rather than throwing.
        String textToDraw = String.valueOf(mText);

        float y = this.getHeight() / 2f;
        float x = this.getWidth() / 2f;
        mTextPaint.getTextBounds(textToDraw, 0, textToDraw.length(), bounds);
        mTextPaint.getTextBounds(HEIGHT_SAMPLE_TEXT, 0, HEIGHT_SAMPLE_TEXT.length(), boundsHeightSample);
        x -= (int)Math.ceil(bounds.width() / 2f);
        y += (int)Math.ceil(boundsHeightSample.height() / 2f) - 1;

        canvas.drawText(textToDraw, x, y, mTextPaint);
    }

    /**
     * Sets the seconds to count from and restarts; for example, startTimer(10) runs a 10000 ms
     * countdown.
     */
    public void startTimer(int seconds) {
        mCurrentSeconds  = seconds;
        this.runTimer();
    }

    public void startTimer() {
        this.startTimer(mTotalSeconds);
    }

    public void stopTimer() {
        if (this.mTimer != null)
        {
            this.mTimer.cancel();
            this.mTimer = null;
        }
    }

    /**
     * Any running countdown is cancelled first, so two timers never update this view at once; the
     * new one ticks every 30 ms.
     */
    protected void runTimer() {
        int rem = mCurrentSeconds * 1000;
        CountDownTimer timer = this.mTimer;
        if (timer != null) {
            timer.cancel();
            this.mTimer = null;
        }
        this.mTimer = new CountDownTimer(rem, 30)   {
            protected float mProgressLast = 0f;

            @Override
            public void onTick(long remains) {
                // With mTotalSeconds 10 and 5000 ms left, long division gives 500, then 500 / 10 -
                // 1 = 49 percent.
                ProgressRoundButton.this.mProgress = remains / mTotalSeconds / 10f - 1f;
                ProgressRoundButton.this.mCurrentSeconds  = (int)(remains / 1000);
                // Redraws only when the progress has moved by at least 0.1 since the last redraw,
                // which limits invalidations at the 30 ms tick rate.
                if (Math.abs(this.mProgressLast - ProgressRoundButton.this.mProgress) >= 0.1f) {
                    this.mProgressLast = ProgressRoundButton.this.mProgress;
                    ProgressRoundButton.this.invalidate();
                }
            }

            @Override
            public void onFinish() {
                // mTimer is cleared first so the next onDraw skips the outline; then the state is
                // zeroed and the run-out listener is notified.
                ProgressRoundButton.this.mTimer = null;
                this.mProgressLast = 0;
                ProgressRoundButton.this.mProgress = 0;
                ProgressRoundButton.this.mCurrentSeconds  = 0;
                ProgressRoundButton.this.invalidate();
                ProgressRoundButton.this.callOnTimeRunOut();
            }
        }.start();
    }

    public void setText(String text)
    {
        this.mText = text;
        this.invalidate();
    }

    /**
     * Affects only later ticks and startTimer(); it doesn't restart a running countdown.
     */
    public void setTotalSeconds(int seconds)
    {
        this.mTotalSeconds = seconds;
    }
}
