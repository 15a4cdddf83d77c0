/*
 * A word button built from an inflated layout: a main ConstraintLayout that receives clicks and a
 * ScrollView that holds the word's TextView. Taps on the layout reach the user's listener through
 * performMainClick. Touches on the scroll view go to a ScrollViewEventDetector, which can call the
 * same listener through performInnerClick, so both paths end in one OnSimpleClickListener.
 * changeState redraws the text and background from a ButtonDrawingState, rebuilding the text from
 * mOriginalText. That field must therefore be set through setText for a state change to keep the
 * word.
 */
package com.syladex.fc.presentation.features.games.learn.controls.button;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syladex.fc.R;
import com.syladex.fc.presentation.features.games.learn.auxiliary.OnSimpleClickListener;
import com.syladex.fc.presentation.features.games.learn.auxiliary.ScrollViewEventDetector;
import com.syladex.fc.presentation.features.games.learn.controls.auxiliary.ButtonDrawingState;

import java.util.Objects;
import java.util.TimeZone;

import app.util2.AppUtilsKt;

public class CustomButton extends ConstraintLayout {

    /**
     * Passed to the scroll detector so a tap on the scrolling word is routed to the same user
     * listener as a tap on the main layout.
     */
    private final OnSimpleClickListener _innerClickListener;
    private final ScrollViewEventDetector _scrollViewEventDetector;

    /**
     * Unstyled text last given to setText; changeState rebuilds the displayed text from it.
     */
    protected CharSequence mOriginalText = "";
    protected CustomButton mSelf;
    protected ConstraintLayout _constraintLayoutMain;
    protected ScrollView _scrollViewWord;
    protected TextView mTextView;
    private ButtonDrawingState _drawingState;
    private OnSimpleClickListener _onClickListener = null;

    public CustomButton(Context context) {
        super(context);
        TimeZone timeZone = AppUtilsKt.UTC_ZONE;
        _innerClickListener = () -> performInnerClick();
        _scrollViewEventDetector = new ScrollViewEventDetector(_innerClickListener);
        // Must be set before initializeViews, which reads the state's text colour.
        _drawingState = ButtonDrawingState.NORMAL;
        initializeViews(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TimeZone timeZone = AppUtilsKt.UTC_ZONE;
        _innerClickListener = () -> performInnerClick();
        _scrollViewEventDetector = new ScrollViewEventDetector(_innerClickListener);
        _drawingState = ButtonDrawingState.NORMAL;
        initializeViews(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TimeZone timeZone = AppUtilsKt.UTC_ZONE;
        _innerClickListener = () -> performInnerClick();
        _scrollViewEventDetector = new ScrollViewEventDetector(_innerClickListener);
        _drawingState = ButtonDrawingState.NORMAL;
        initializeViews(context, attrs);
    }

    /**
     * Copies the text, strips every existing foreground colour span and colours the whole range
     * with one span. For example, "der Hund" (length 8) gets a single span from 0 to 8. Null or
     * empty text yields "".
     */
    private CharSequence generatePressedText(int color, boolean isAnswer) {
        if (Objects.isNull(mOriginalText) || mOriginalText.length() == 0) {
            return "";
        } else {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mOriginalText);
            int length = spannableStringBuilder.length();
            for (ForegroundColorSpan colorSpan : spannableStringBuilder.getSpans(0, length, ForegroundColorSpan.class)) {
                spannableStringBuilder.removeSpan(colorSpan);
            }
            spannableStringBuilder.setSpan(new ForegroundColorSpan(color), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableStringBuilder;
        }
    }

    private void performMainClick(View v) {
        if (Objects.nonNull(_onClickListener)) {
            _onClickListener.onClick();
        }
    }

    /**
     * Returns the detector's result, so the detector decides whether the scroll view consumes the
     * touch.
     */
    private boolean handleScrollTouch(View v, MotionEvent event) {
        return _scrollViewEventDetector.onMotionEvent(event);
    }

    private void performInnerClick() {
        if (Objects.nonNull(_onClickListener)) {
            _onClickListener.onClick();
        }
    }

    /**
     * Posted from initializeViews 500 ms after creation, so the scroll bar stays hidden during the
     * initial layout.
     */
    private void showScrollBar() {
        _scrollViewWord.setVerticalScrollBarEnabled(true);
    }

    /**
     * Pressed states show a recoloured copy of the original text; any other state restores the
     * original. NORMAL and any state without its own case fall back to the plain frame background.
     */
    public void changeState(ButtonDrawingState drawingState) {
        _drawingState = drawingState;
        mTextView.setText(drawingState.isPressedState() ? generatePressedText(_drawingState.getTextColor(getContext()), _drawingState.isAnswerPressedState())
                : mOriginalText);

        int drawable;

        switch (drawingState) {
            case ANY_PRESSED:
                drawable = R.drawable.edit_word_pressed_background;
                break;
            case RIGHT_PRESSED:
                drawable = R.drawable.edit_word_right_background;
                break;
            case WRONG_PRESSED:
                drawable = R.drawable.edit_word_wrong_background;
                break;
            case NORMAL:
            default:
                drawable = R.drawable.edit_word_frame;
                break;
        }

        _constraintLayoutMain.setBackground(getContext().getDrawable(drawable));
    }

    /**
     * Detaches only the main layout's click listener; the scroll view's touch listener and the
     * stored user listener stay in place. The null check allows a call before the views exist.
     */
    public void clear() {
        if (Objects.nonNull(_constraintLayoutMain)) {
            _constraintLayoutMain.setOnClickListener(null);
        }
    }

    /**
     * Changes only the main layout's clickability; the scroll view's touch listener is left as is.
     */
    public void disableButton() {
        _constraintLayoutMain.setClickable(false);
    }

    public void enableButton() {
        _constraintLayoutMain.setClickable(true);
    }

    /**
     * Called from every constructor. It inflates into this view, then looks up the child views, so
     * the findViewById calls depend on the layout already being attached. Clicks and touches are
     * wired here, and the vertical scroll bar is hidden until showScrollBar runs.
     */
    public void initializeViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_button_layout, this);
        mSelf = this;

        _constraintLayoutMain = findViewById(R.id.constraintlayout_main);
        _scrollViewWord = findViewById(R.id.scrollview_word);

        mTextView = findViewById(R.id.textview_word);
        mTextView.setTextColor(_drawingState.getTextColor(context));

        _constraintLayoutMain.setOnClickListener(this::performMainClick);
        _scrollViewWord.setOnTouchListener(this::handleScrollTouch);
        _scrollViewWord.setVerticalScrollBarEnabled(false);
        _scrollViewWord.postDelayed(this::showScrollBar, 500);

        updateControlVisibility();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setOnSimpleClickListener(OnSimpleClickListener listener) {
        _onClickListener = listener;
    }

    /**
     * Remembers the text as the original so changeState can restyle it later.
     */
    public void setText(CharSequence text) {
        mOriginalText = text;
        mTextView.setText(text);
        updateControlVisibility();
    }

    public void setTextColor(int buttonTextColor) {
        mTextView.setTextColor(buttonTextColor);
    }

    /**
     * Passes any gravity value through despite the parameter name.
     */
    public void setTextGravity(int centerHorizontal) {
        mTextView.setGravity(centerHorizontal);
    }

    public void updateControlVisibility() {
        _scrollViewWord.setVisibility(View.VISIBLE);
    }

}
