/*
 * Draws a rounded, pill-shaped button with a centred label and an outline that can show a
 * countdown. A CountDownTimer ticks every 30 ms, turns the remaining time into a percentage in
 * mProgress and asks for a redraw. onDraw then traces that percentage as four outline segments
 * inside the padded bounds. Clicks and touches first pass through internal listeners set on the
 * superclass, which cancel the timer or change the pressed colour before calling the user's
 * listeners. When the countdown ends, the run-out listener is called with this view.
 */
package com.syladex.fc.presentation.controls.buttons;

import android.content.Context;
import android.content.res.Resources;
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

import com.syladex.fc.R;

import app.util2.AppUtilsKt;

import androidx.core.graphics.ColorUtils;

import kotlin.math.MathKt;

public class ProgressRoundButton extends View {

  /**
   * Fixed sample text whose bounds set the vertical centring in drawText, so the baseline does not
   * move when the label changes.
   */
  private static final String HEIGHT_MEASURE_TEXT = "abiPJ";
  protected Paint mBackgroundPaint;
  protected Paint mBackgroundPressedPaint;
  protected Paint mProgressLinePaint;
  protected Paint mTextPaint;
  /**
   * Shown percentage, set by ticks from about 99 down to -1; drawProgress splits it into 25-point
   * segments.
   */
  protected float mProgress = 0;
  /**
   * Divisor for mProgress in onTick; it must not be zero, because that long division would throw.
   */
  protected int mTotalSeconds = 1;
  /**
   * Seconds the next runTimer counts down; ticks overwrite it with the whole seconds remaining,
   * truncated.
   */
  protected int mCurrentSeconds = 1;
  protected boolean mPressed = false;

  protected Rect mRect = new Rect();
  protected RectF mRectF = new RectF();
  protected Rect mRectDecreased = new Rect();

  /**
   * Non-null while a countdown runs or is paused; onDraw draws the progress outline only then.
   */
  protected CountDownTimer mTimer = null;
  /**
   * User listeners; the real listeners on the superclass forward to these.
   */
  protected OnClickListener mUserOnClickListener = null;
  protected OnTouchListener mUserOnTouchListener = null;
  protected OnClickListener mUserOnTimeRunOutListener = null;

  protected String mText = "";

  public ProgressRoundButton(Context context) {
    super(context);
    init(context, null);
  }

  public ProgressRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  public ProgressRoundButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  /**
   * Installed as the superclass click listener. A click ends any running countdown without calling
   * the run-out listener, then forwards to the user's listener.
   */
  private void handleSelfClick(View view) {
    if (mTimer != null) {
      mTimer.cancel();
      mTimer = null;
    }
    if (mUserOnClickListener != null) {
      mUserOnClickListener.onClick(view);
    }
  }

  /**
   * Reads the text attributes into mTextPaint and mText, so mTextPaint must already exist. The
   * typeface is rebuilt only when a style or a font family is given, and the missing one takes its
   * default; e.g. bold alone gives sans-serif-normal in bold.
   */
  private void updateCustomAttributes(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray array =
          context.obtainStyledAttributes(attrs, R.styleable.ProgressRoundButton);
      if (array.hasValue(R.styleable.ProgressRoundButton_android_textColor)) {
        int color =
            array.getColor(
                R.styleable.ProgressRoundButton_android_textColor,
                AppUtilsKt.getThemeColor(context, R.attr.background_color));
        mTextPaint.setColor(color);
      }
      int style = Typeface.NORMAL;
      if (array.hasValue(R.styleable.ProgressRoundButton_android_textStyle)) {
        style = array.getInt(R.styleable.ProgressRoundButton_android_textStyle, Typeface.NORMAL);
      }
      String fontFamily = "sans-serif-normal";
      if (array.hasValue(R.styleable.ProgressRoundButton_android_fontFamily)) {
        fontFamily = array.getString(R.styleable.ProgressRoundButton_android_fontFamily);
      }
      if (array.hasValue(R.styleable.ProgressRoundButton_android_textStyle)
          || array.hasValue(R.styleable.ProgressRoundButton_android_fontFamily)) {
        mTextPaint.setTypeface(Typeface.create(fontFamily, style));
      }
      if (array.hasValue(R.styleable.ProgressRoundButton_android_textSize)) {
        int defaultTextSize =
            AppUtilsKt.getDimensionPixels(context, R.dimen.textSizeDialogButton);
        int textSize =
            array.getDimensionPixelSize(
                R.styleable.ProgressRoundButton_android_textSize, defaultTextSize);
        mTextPaint.setTextSize(textSize);
      }
      if (array.hasValue(R.styleable.ProgressRoundButton_android_text)) {
        mText = array.getText(R.styleable.ProgressRoundButton_android_text).toString();
      }
      // Returns the TypedArray to the framework; it must not be read after this.
      array.recycle();
    }
  }

  private void updateListeners() {
    // Calls the superclass setters because this class overrides them to store user listeners;
    // going through the overrides would store these internal handlers as user listeners.
    super.setOnClickListener(this::handleSelfClick);
    super.setOnTouchListener(
        new OnTouchListener() {
          @Override
          public boolean onTouch(View view, MotionEvent event) {
            if (mUserOnTouchListener != null) {
              mUserOnTouchListener.onTouch(view, event);
            }
            // Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL change the pressed look.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
              mPressed = true;
              invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
              mPressed = false;
              invalidate();
            }
            // Returning false leaves the event to the view's own handling, so clicks still reach
            // handleSelfClick; the user listener's result is ignored.
            return false;
          }
        });
  }

  /**
   * Called from the timer's onFinish with this view as the argument.
   */
  public void callOnTimeRunOut() {
    if (mUserOnTimeRunOutListener != null) {
      mUserOnTimeRunOutListener.onClick(this);
    }
  }

  /**
   * Clears only the user listeners; the internal click and touch handlers on the superclass stay.
   */
  public void clearListeners() {
    mUserOnTouchListener = null;
    mUserOnTimeRunOutListener = null;
    mUserOnClickListener = null;
  }

  public void drawBackground(Canvas canvas, float radius) {
    Paint paint = (mPressed) ? mBackgroundPressedPaint : mBackgroundPaint;
    canvas.drawRoundRect(mRectF, radius, radius, paint);
  }

  /**
   * Draws whole segments at 100% and the next one partly. E.g. mProgress 74 gives numberItem 2, so
   * segments 0 and 1 are full and segment 2 is at (74 - 50) * 4 = 96%. At 100 the count is clamped
   * to 3 and segment 3 gets 100%. A value of -1 gives numberItem -1, which drawProgressForPart
   * ignores.
   */
  public void drawProgress(Canvas canvas) {
    int numberItem = (int) Math.floor(mProgress / 25);
    if (numberItem > 3) numberItem = 3;
    for (int i = 0; i < numberItem; ++i) {
      drawProgressForPart(canvas, i, 100, mProgressLinePaint);
    }

    float fprog =
        (float) ((mProgress - numberItem * 25) * 4);

    drawProgressForPart(canvas, numberItem, fprog, mProgressLinePaint);
  }

  /**
   * Segments run clockwise round the inset rect: 0 is the top edge, 1 the right half-circle, 2 the
   * bottom edge and 3 the left half-circle; any other index draws nothing.
   */
  public void drawProgressForPart(Canvas canvas, int part, float percent, Paint paint) {
    switch (part) {
      case 0:
        drawProgressForPartZero(canvas, mRectDecreased, percent, paint);
        return;
      case 1:
        drawProgressForPartOne(canvas, mRectDecreased, percent, paint);
        return;
      case 2:
        drawProgressForPartTwo(canvas, mRectDecreased, percent, paint);
        return;
      case 3:
        drawProgressForPartThree(canvas, mRectDecreased, percent, paint);
        return;
      default:
        return;
    }
  }

  public void drawProgressForPartOne(Canvas canvas, Rect rect, float percent, Paint paint) {

    Rect currentRect = new Rect(rect);
    // A square at the right end whose side is the rect height, so the arc is the right
    // half-circle.
    currentRect.left = currentRect.right - currentRect.height();
    RectF rectF = new RectF(currentRect);

    // Positive sweeps go clockwise, so from the top (-90) the arc runs down the right end; e.g.
    // 50% gives 90 degrees, reaching the rightmost point.
    int angle = (int) (percent / 100 * 180);
    canvas.drawArc(rectF, -90, angle, false, paint);
  }

  public void drawProgressForPartThree(Canvas canvas, Rect rect, float percent, Paint paint) {
    Rect currentRect = new Rect(rect);
    // A square at the left end, giving the left half-circle.
    currentRect.right = currentRect.left + currentRect.height();
    RectF rectF = new RectF(currentRect);

    int angle = (int) (percent / 100 * 180);
    // Starts at the bottom (90) and runs clockwise up the left end.
    canvas.drawArc(rectF, 90, angle, false, paint);
  }

  public void drawProgressForPartTwo(Canvas canvas, Rect rect, float percent, Paint paint) {
    int radius = (int) (rect.height() / 2f);
    // Length of the straight edge between the half-circles: the width minus the height, since each
    // end takes half the height.
    int width = rect.right - rect.left - rect.height();
    int lw = (int) (percent / 100 * width);
    // Grows leftward from the right end of the bottom edge, continuing the clockwise path; e.g.
    // width 200 at 50% runs from right - radius - 100 to right - radius.
    canvas.drawLine(
        rect.right - radius - lw, rect.bottom, rect.right - radius, rect.bottom, paint);
  }

  public void drawProgressForPartZero(Canvas canvas, Rect rect, float percent, Paint paint) {
    int radius = (int) (rect.height() / 2f);
    int width = rect.right - rect.left - rect.height();
    int lw = (int) (percent / 100 * width);
    // Grows rightward from where the left half-circle meets the top edge.
    canvas.drawLine(rect.left + radius, rect.top, rect.left + radius + lw, rect.top, paint);
  }

  /**
   * Centres the label horizontally by half its measured width, and sets the baseline half the
   * sample text's height, less one pixel, below the view centre.
   */
  public void drawText(Canvas canvas) {
    Rect bounds = new Rect();
    Rect boundsHeightMeasure = new Rect();
    String measureTxt = String.valueOf(mText);
    float y = getHeight() / 2f;
    float x = getWidth() / 2f;
    mTextPaint.getTextBounds(measureTxt, 0, measureTxt.length(), bounds);
    mTextPaint.getTextBounds(
        HEIGHT_MEASURE_TEXT, 0, HEIGHT_MEASURE_TEXT.length(), boundsHeightMeasure);
    int centerX = (int) Math.ceil(bounds.width() / 2f);
    int centerY = (int) Math.ceil(boundsHeightMeasure.height() / 2f) - 1;

    canvas.drawText(measureTxt, x - centerX, y + centerY, mTextPaint);
  }

  /**
   * Whole seconds left, truncated by the ticks; 0 after the countdown ends.
   */
  public int getCurrentSeconds() {
    return mCurrentSeconds;
  }

  public void init(Context context, AttributeSet attrs) {
    // Paints come first, because updateCustomAttributes writes into mTextPaint.
    initPainters();
    updateCustomAttributes(context, attrs);
    updateListeners();
  }

  public void initPainters() {
    mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    // The normal and pressed fills each composite the brand stroke colour over a different brand
    // text colour.
    int backgroundColor =
        ColorUtils.compositeColors(
            AppUtilsKt.getThemeColor(getContext(), R.attr.stroke_brand_strong),
            AppUtilsKt.getThemeColor(getContext(), R.attr.text_brand_weak));
    mBackgroundPaint.setColor(backgroundColor);

    mBackgroundPressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mBackgroundPressedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    backgroundColor =
        ColorUtils.compositeColors(
            AppUtilsKt.getThemeColor(getContext(), R.attr.stroke_brand_strong),
            AppUtilsKt.getThemeColor(getContext(), R.attr.text_brand_strong));
    mBackgroundPressedPaint.setColor(backgroundColor);

    mProgressLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mProgressLinePaint.setStyle(Paint.Style.STROKE);
    mProgressLinePaint.setStrokeCap(Paint.Cap.ROUND);
    mProgressLinePaint.setStrokeJoin(Paint.Join.ROUND);

    // Two density-independent pixels rounded to whole pixels; e.g. density 2.75 gives 5.5, rounded
    // to 6.
    float strokeWidth = 2f * Resources.getSystem().getDisplayMetrics().density;
    mProgressLinePaint.setStrokeWidth(MathKt.roundToInt(strokeWidth));
    mProgressLinePaint.setColor(AppUtilsKt.getThemeColor(getContext(), R.attr.background_color));

    mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mTextPaint.setColor(AppUtilsKt.getThemeColor(getContext(), R.attr.background_color));
    mTextPaint.setStyle(Paint.Style.FILL);
    mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.textSizeDialogButton));
  }

  @Override
  public synchronized void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    mRect.left = getPaddingLeft();
    mRect.right = getWidth() - getPaddingRight();
    mRect.top = getPaddingTop();
    mRect.bottom = getHeight() - getPaddingBottom();

    mRectF.set(mRect);

    mRectDecreased.set(mRect);
    // The progress path lies 2.5 dp inside the content area on every side.
    mRectDecreased.inset(
        MathKt.roundToInt(
            2.5f
                * Resources.getSystem()
                .getDisplayMetrics()
                .density),
        MathKt.roundToInt(
            2.5f
                * Resources.getSystem()
                .getDisplayMetrics()
                .density));

    // A radius of half the shorter side gives pill-shaped ends; the 2.5 taken off here is in
    // pixels, not dp.
    drawBackground(canvas, (float) (Math.min(mRect.width(), mRect.height()) / 2.f - 2.5));
    if (mTimer != null) {
      drawProgress(canvas);
    }
    drawText(canvas);
  }

  /**
   * Cancels the ticks but keeps mTimer, so the outline stays drawn at its last value and no
   * run-out call follows.
   */
  public void pauseTimer() {
    if (mTimer != null) {
      mTimer.cancel();
    }
  }

  /**
   * Restarts from mCurrentSeconds, which holds only whole seconds; e.g. paused with 7600 ms left,
   * it resumes with 7000 ms.
   */
  public void resumeTimer() {
    runTimer();
  }

  /**
   * Replaces any earlier countdown, so only one timer ticks at a time; the run lasts
   * mCurrentSeconds * 1000 ms.
   */
  public void runTimer() {
    final int ms = mCurrentSeconds * 1000;
    if (mTimer != null) {
      mTimer.cancel();
      mTimer = null;
    }
    mTimer =
        new CountDownTimer(ms, 30) {
          // Progress at the last redraw; invalidating only after a change of at least 0.1 limits
          // redraws.
          float mProgressLast = 0f;

          @Override
          public void onFinish() {
            // Clearing mTimer before invalidate hides the outline on this redraw, and the run-out
            // listener runs only after the state is reset.
            mTimer = null;
            mProgressLast = 0f;
            mProgress = 0;
            mCurrentSeconds = 0;
            invalidate();
            callOnTimeRunOut();
          }

          @Override
          public void onTick(long millisUntilFinished) {
            // remaining time in percent of the total time
            mProgress = millisUntilFinished / mTotalSeconds / 10f - 1.f;
            mCurrentSeconds = (int) (millisUntilFinished / 1000);

            if (Math.abs(mProgressLast - mProgress) >= 0.1f) {
              mProgressLast = mProgress;
              invalidate();
            }
          }
        };
    mTimer.start();
  }

  @Override
  public void setOnClickListener(OnClickListener listener) {
    mUserOnClickListener = listener;
  }

  public void setOnTimeRunOutListener(OnClickListener mUserOnTimeRunOutListener) {
    this.mUserOnTimeRunOutListener = mUserOnTimeRunOutListener;
  }

  @Override
  public void setOnTouchListener(OnTouchListener mUserOnTouchListener) {
    this.mUserOnTouchListener = mUserOnTouchListener;
  }

  public void setText(String value) {
    mText = value;
    invalidate();
  }

  /**
   * Only sets the divisor; a running countdown uses the new value from its next tick.
   */
  public void setTotalSeconds(int totalSeconds) {
    mTotalSeconds = totalSeconds;
  }

  public void startTimer() {
    startTimer(mTotalSeconds);
  }

  /**
   * Unlike pauseTimer, this nulls mTimer, so the next redraw drops the outline; it does not
   * request that redraw itself.
   */
  public void stopTimer() {
    if (mTimer != null) {
      mTimer.cancel();
      mTimer = null;
    }
  }

  /**
   * Sets only the seconds to count, not mTotalSeconds, so progress stays relative to the total;
   * e.g. 5 of 10 seconds starts at 49.
   */
  public void startTimer(int seconds) {
    mCurrentSeconds = seconds;
    runTimer();
  }
}
