/*
 * Draws a pill-shaped button whose border traces a countdown: a CountDownTimer updates mProgress
 * and mCurrentSeconds every 30 ms and invalidates the view, and onDraw paints the rounded
 * background, then the progress trace while a timer object exists, then centered text. The view
 * installs its own click and touch listeners on the superclass and keeps the caller's listeners in
 * fields, so a click first cancels the countdown and a press swaps the background paint. When the
 * countdown ends, the run-out listener is called with this view.
 */
package com.syladex.fc.controls.buttons;

import F.ColorUtils;

import U2.ThemeResolver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.syladex.fc.R;

public class ProgressRoundButton extends View {
    /**
     * Fixed sample measured in drawText so the vertical text position does not depend on the
     * characters in mText.
     */
    private static final String strHeightMeasure = "abiPJ";

    protected Paint mBackgroundPaint;
    protected Paint mBackgroundPressedPaint;
    protected Paint mProgressLinePaint;
    protected Paint mTextPaint;

    /**
     * Written by onTick as the remaining percentage minus one; it can dip below zero in the last
     * ticks and exceed 100 when started with more seconds than mTotalSeconds.
     */
    protected float mProgress = 0f;
    /**
     * Divisor in onTick's integer division, so it must stay non-zero.
     */
    protected int mTotalSeconds = 1;
    /**
     * Whole seconds left, truncated by onTick; resumeTimer restarts from this value.
     */
    protected int mCurrentSeconds = 1;
    protected boolean mPressed = false;

    protected Rect mRect = new Rect();
    protected RectF mRectF = new RectF();
    /**
     * mRect inset by 2.5 dp on each side, so the progress stroke sits inside the background edge.
     */
    protected Rect mRectDecreased = new Rect();

    /**
     * Non-null while counting and also after pauseTimer, since pausing only cancels; onDraw draws
     * progress only while this is set.
     */
    protected CountDownTimer mTimer = null;
    protected OnClickListener mUserOnClickListener = null;
    protected OnTouchListener mUserOnTouchListener = null;
    protected OnClickListener mUserOnTimeRunOutListener = null;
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

    private void updateCustomAttributes(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressRoundButton);

            if (typedArray.hasValue(R.styleable.ProgressRoundButton_android_textColor)) {
                int defaultValue = ThemeResolver.DEFAULT.resolveColor(context, R.attr.background_color);
                int textColor = typedArray.getColor(R.styleable.ProgressRoundButton_android_textColor, defaultValue);
                mTextPaint.setColor(textColor);
            }

            int textStyle = 0x00000000;
            if (typedArray.hasValue(R.styleable.ProgressRoundButton_android_textStyle)) {
                textStyle = typedArray.getInt(R.styleable.ProgressRoundButton_android_textStyle, Typeface.NORMAL);
            }

            String fontFamily = "sans-serif-normal";
            if (typedArray.hasValue(R.styleable.ProgressRoundButton_android_fontFamily)) {
                fontFamily = typedArray.getString(R.styleable.ProgressRoundButton_android_fontFamily);
            }

            // The typeface is rebuilt only when a style or family is given; for example textStyle
            // bold alone yields sans-serif-normal in bold, and with neither the paint keeps its
            // default.
            if (typedArray.hasValue(R.styleable.ProgressRoundButton_android_textStyle)
                    || typedArray.hasValue(R.styleable.ProgressRoundButton_android_fontFamily)) {
                Typeface typeface = Typeface.create(fontFamily, textStyle);
                mTextPaint.setTypeface(typeface);
            }

            if (typedArray.hasValue(R.styleable.ProgressRoundButton_android_textSize)) {
                int defaultValue = ThemeResolver.DEFAULT.resolveDimenPixelSize(context, R.dimen.textSizeDialogButton);
                int textSize = typedArray.getDimensionPixelSize(R.styleable.ProgressRoundButton_android_textSize, defaultValue);
                mTextPaint.setTextSize(textSize);
            }

            if (typedArray.hasValue(R.styleable.ProgressRoundButton_android_text)) {
                mText = typedArray.getText(R.styleable.ProgressRoundButton_android_text).toString();
            }

           typedArray.recycle();
        }

    }

    private void updateListeners() {
        // Registered on the superclass because the override below only stores the caller's
        // listener; a click cancels and drops the timer, which removes the progress trace on the
        // next draw, before the caller's callback runs.
        super.setOnClickListener(view -> {
            if (null != mTimer) {
                mTimer.cancel();
                mTimer = null;
            }
            if (null != mUserOnClickListener) {
                mUserOnClickListener.onClick(view);
            }
        });

        // The caller's touch result is ignored and false is returned, so the view's own touch
        // handling, and with it the click wrapper, still runs.
        super.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != mUserOnTouchListener) {
                    mUserOnTouchListener.onTouch(v, event);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPressed = true;
                    invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mPressed = false;
                    invalidate();
                }
                return false;
            }
        });
    }

    protected void callOnTimeRunOut() {
        if(null != mUserOnTimeRunOutListener ) {
            mUserOnTimeRunOutListener.onClick(ProgressRoundButton.this);
        }
    }
    /**
     * Only the caller's listeners are cleared; the internal wrappers stay, so a click still
     * cancels the timer.
     */
    public void clearListeners() {
        mUserOnTouchListener = null;
        mUserOnTimeRunOutListener = null;
        mUserOnClickListener = null;
    }

    protected void drawBackground(Canvas canvas, float round) {
        Paint bgPainter = mPressed ? mBackgroundPressedPaint : mBackgroundPaint;
        canvas.drawRoundRect(mRectF, round, round, bgPainter);
    }

    // The border is split into four parts of 25% each: top line, right arc, bottom line, left arc
    protected void drawProgress(Canvas canvas) {
        // With mProgress 60, partNumber is 2: parts 0 and 1 draw in full and part 2 at (60 - 50) *
        // 4 = 40 percent. The clamp sends 100 or more into part 3; a negative value floors to -1,
        // which matches no case, so nothing is drawn.
        int partNumber = (int)Math.floor(mProgress / 25);
        if( partNumber > 3) {
            partNumber = 3;
        }

        for(int count = 0; count < partNumber; ++count) {
            drawProgressForPart(canvas, count, 100, mProgressLinePaint );
        }

        drawProgressForPart(canvas, partNumber, (mProgress - partNumber * 25) * 4, mProgressLinePaint);
    }

    protected void drawProgressForPart(Canvas canvas, int partNumber, float percentVisibility, Paint paint) {
        switch(partNumber) {
            case 0: drawProgressForPartZero(canvas,mRectDecreased, percentVisibility, paint); break;
            case 1: drawProgressForPartOne(canvas,mRectDecreased, percentVisibility, paint); break;
            case 2: drawProgressForPartTwo(canvas,mRectDecreased, percentVisibility, paint); break;
            case 3: drawProgressForPartThree(canvas,mRectDecreased, percentVisibility, paint); break;
        }
    }

    protected void drawProgressForPartZero(Canvas canvas, Rect rectDecreased, float percentVisibility, Paint paint) {
        // step is half the height, the radius of the end arcs, so the straight run spans width
        // minus height; for a 200 by 60 rect at 50 percent, step is 30 and width 140 * 0.5 = 70,
        // giving a line from left + 30 to left + 100.
        int step = (int)(rectDecreased.height()/2f);
        int width = rectDecreased.right - rectDecreased.left - rectDecreased.height();
        width = (int)(width * ((percentVisibility)/100));
        //left->middle
        canvas.drawLine(
                rectDecreased.left + step,
                rectDecreased.top,
                rectDecreased.left + step + width,
                rectDecreased.top, paint);
    }

    protected void drawProgressForPartOne(Canvas canvas, Rect rectDecreased, float percentVisibility, Paint paint) {
        // Square at the right end; starting at -90 (top) the sweep goes clockwise down to the
        // bottom, continuing where the top line ends.
        RectF newPos = new RectF(
                rectDecreased.right - rectDecreased.height(),
                rectDecreased.top,
                rectDecreased.right,
                rectDecreased.bottom);
        canvas.drawArc(newPos,-90,(int)(180 * (percentVisibility/100)), false, paint);
    }

    protected void drawProgressForPartTwo(Canvas canvas, Rect rectDecreased, float percentVisibility, Paint paint) {
        // Grows leftward from the bottom end of the right arc.
        int step = (int)(rectDecreased.height()/2f);
        int width = rectDecreased.right - rectDecreased.left - rectDecreased.height();
        width = (int)(width * ((percentVisibility)/100));
        //right-> middle
        canvas.drawLine(
                rectDecreased.right - step - width,
                rectDecreased.bottom,
                rectDecreased.right - step,
                rectDecreased.bottom, paint);
    }

    protected void drawProgressForPartThree(Canvas canvas, Rect rectDecreased, float percentVisibility, Paint paint) {
        // Square at the left end; starting at 90 (bottom) the sweep goes clockwise up to the top,
        // closing the loop where part zero begins.
        RectF newPos = new RectF(
                rectDecreased.left,
                rectDecreased.top,
                rectDecreased.left + rectDecreased.height(),
                rectDecreased.bottom);
        canvas.drawArc(newPos,90,(int)(180 * (percentVisibility/100)), false, paint);
    }

    protected void drawText(Canvas canvas) {
        Rect r = new Rect();
        Rect rStr = new Rect();
        String strValue = String.valueOf(mText);
        float yPos = getHeight() /2f;
        float xPos = getWidth() /2f;

        mTextPaint.getTextBounds(strValue, 0, strValue.length(), r);
        mTextPaint.getTextBounds(strHeightMeasure, 0, strHeightMeasure.length(), rStr);

        // Baseline is the center plus half the sample height minus one, and x is the center minus
        // half the text width; with height 48 and a 14 px sample, the baseline is 24 + 7 - 1 = 30.
        yPos = yPos + (int)Math.ceil(rStr.height()/2f)-1;
        xPos = xPos - (int)Math.ceil(r.width()/2f);
        canvas.drawText(strValue, xPos, yPos, mTextPaint);
    }

    public int getCurrentSeconds() {
        return mCurrentSeconds;
    }

    protected void init(Context context, AttributeSet attrs) {
        // Paints must exist before attributes are read, because the attribute values overwrite
        // paint color, typeface and size.
        initPainters();
        updateCustomAttributes(context, attrs );
        updateListeners();
    }

    protected  void initPainters() {
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        int backgroundColor = ColorUtils
                .blend(ThemeResolver.DEFAULT.resolveColor(getContext(), R.attr.stroke_brand_strong),
                        ThemeResolver.DEFAULT.resolveColor(getContext(), R.attr.text_brand_weak));
        mBackgroundPaint.setColor(backgroundColor);

        mBackgroundPressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPressedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        int pressedbBackgroundColor = ColorUtils
                .blend(ThemeResolver.DEFAULT.resolveColor(getContext(), R.attr.stroke_brand_strong),
                        ThemeResolver.DEFAULT.resolveColor(getContext(), R.attr.text_brand_strong));
        mBackgroundPressedPaint.setColor(pressedbBackgroundColor);

        mProgressLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressLinePaint.setStyle(Paint.Style.STROKE);
        mProgressLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mProgressLinePaint.setStrokeWidth(ThemeResolver.DEFAULT.dp(2.0f));
        mProgressLinePaint.setColor(ThemeResolver.DEFAULT.resolveColor(getContext(), R.attr.background_color));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(ThemeResolver.DEFAULT.resolveColor(getContext(), R.attr.background_color));
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.textSizeDialogButton));
    }


    @Override
    synchronized protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mRect.left = this.getPaddingLeft();
        mRect.right = this.getWidth() - this.getPaddingRight();
        mRect.top =  this.getPaddingTop();
        mRect.bottom = this.getHeight() - this.getPaddingBottom();
        mRectF.set(mRect);
        mRectDecreased.set(mRect);
        mRectDecreased.inset(ThemeResolver.DEFAULT.dp(2.5f), ThemeResolver.DEFAULT.dp(2.5f));

        // Half the shorter side minus 2.5 px, which makes the short ends semicircular.
        float round = (float)(Math.min(mRect.width(), mRect.height()) / 2.0f - 2.5);

        drawBackground(canvas, round);

        if( null != mTimer) {
          drawProgress(canvas);
        }

        drawText(canvas);
    }

    public void pauseTimer() {
        if( null != mTimer ) {
            mTimer.cancel();
        }
    }
    public void resumeTimer() {
         // Restarts from the truncated mCurrentSeconds; with 7.8 s left, onTick last stored 7, so
         // a fresh timer runs 7 s while progress is still scaled by mTotalSeconds.
         runTimer();
    }

    protected void runTimer() {
        long duration = mCurrentSeconds * 1000;

        // The old timer is cancelled so only one timer writes the shared fields.
        if(null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }

        mTimer = new CountDownTimer(duration, 30) {
            float mProgressLast = 0;

            @Override
            public void onFinish() {
                // Cleared before the run-out listener fires, so a listener that calls startTimer
                // keeps its new timer.
                mTimer = null;
                mProgressLast = 0;
                mProgress = 0;
                mCurrentSeconds = 0;
                ProgressRoundButton.this.invalidate();
                ProgressRoundButton.this.callOnTimeRunOut();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // remaining time as a percentage of the total time
                float pr = (millisUntilFinished / mTotalSeconds / 10f) - 1;
                // With 10 total seconds and 5000 ms left: 5000 / 10 = 500 in integer division, /
                // 10f = 50, minus 1 gives 49.
                mProgress = pr;
                mCurrentSeconds = (int)(millisUntilFinished/1000);
                // Redraw only when progress moved by at least 0.1 since the last redraw, limiting
                // invalidations from the 30 ms ticks.
                if(Math.abs(mProgressLast - mProgress) >= 0.1f) {
                    mProgressLast = mProgress;
                    ProgressRoundButton.this.invalidate();
                }
            }

        }.start();
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        mUserOnClickListener = l;
    }

    public void setOnTimeRunOutListener(OnClickListener l) {
        mUserOnTimeRunOutListener = l;
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mUserOnTouchListener = l;
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public void setTotalSeconds(int totalSeconds) {
        // onTick reads this on every tick, so changing it mid-run rescales the progress at once;
        // it does not restart the timer.
        mTotalSeconds = totalSeconds;
    }

    public void startTimer() {
        startTimer(mTotalSeconds);
    }

    public void stopTimer() {
        if(null != mTimer ) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void startTimer(int currentSeconds) {
        // Sets the remaining seconds, then runTimer cancels any running timer and counts down from
        // them.
        mCurrentSeconds = currentSeconds;
        runTimer();
    }
}
