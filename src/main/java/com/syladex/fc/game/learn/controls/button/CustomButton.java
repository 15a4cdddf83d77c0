/*
 * Compound view that inflates custom_button_layout into itself and shows a word in a scrollable
 * text view over a framed background. Clicks on the main layout and motion events on the scroll
 * view, which go to a ScrollViewEventDetector, both lead to the one listener set by
 * setOnSimpleClickListener. changeState recolors the text and swaps the background for a
 * ButtonDrawingState, while mOriginalText keeps the plain text to return to. Every constructor
 * calls initializeViews, so the child views exist before any other method runs.
 */
package com.syladex.fc.game.learn.controls.button;

import U2.b_2;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syladex.fc.R;
import com.syladex.fc.game.learn.auxiliary.OnSimpleClickListener;
import com.syladex.fc.game.learn.auxiliary.ScrollViewEventDetector;
import com.syladex.fc.game.learn.controls.auxiliary.ButtonDrawingState;

public class CustomButton extends ConstraintLayout {

    protected       ConstraintLayout    _constraintLayoutMain;
    protected       TextView            mTextView;
    protected       ScrollView          _scrollViewWord;
    /**
     * Text last passed to setText, without state coloring; changeState shows it again for states
     * that are not pressed.
     */
    protected       CharSequence        mOriginalText           = b_2.a.J();
    private         OnSimpleClickListener  _onClickListener        = null;
    /**
     * Reads _onClickListener at click time, so a listener set after construction still reaches the
     * detector built below.
     */
    private final   OnSimpleClickListener _innerClickListener      = () -> {
        if (_onClickListener != null)
            _onClickListener.onClick();
    };
    private final   ScrollViewEventDetector _scrollViewEventDetector    = new ScrollViewEventDetector(_innerClickListener);
    private         ButtonDrawingState _drawingState             = ButtonDrawingState.NORMAL;
    protected CustomButton             mSelf = null;

    /**
     * Copies the text, strips its existing foreground color spans and covers the whole range with
     * one color. For example, "cat" with a red span on "c" comes back entirely in textColor. Null
     * or empty text gives "".
     */
    private CharSequence generatePressedText(int textColor, boolean answerPressed)
    {
        if ((mOriginalText != null) && (mOriginalText.length() != 0)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(mOriginalText);
            int length = ssb.length();
            ForegroundColorSpan[] spans = ssb.getSpans(0, length, ForegroundColorSpan.class);
            for (ForegroundColorSpan span : spans) {
                ssb.removeSpan(span);
            }
            ssb.setSpan(new ForegroundColorSpan(textColor), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ssb;
        }
        return "";
    }

    /**
     * Pressed states show a recolored copy and other states show mOriginalText. RIGHT_PRESSED,
     * WRONG_PRESSED and ANY_PRESSED each get their own background, and every other state gets the
     * plain frame.
     */
    public void changeState(ButtonDrawingState state) {
        _drawingState = state;
        CharSequence newText = _drawingState.isPressedState() ? generatePressedText(_drawingState.getTextColor(getContext()), _drawingState.isAnswerPressedState()) : mOriginalText;
        mTextView.setText(newText);

        int drawableId;

        switch (state) {
            case RIGHT_PRESSED:
                drawableId = R.drawable.edit_word_right_background;
                break;
            case WRONG_PRESSED:
                drawableId = R.drawable.edit_word_wrong_background;
                break;
            case ANY_PRESSED:
                drawableId = R.drawable.edit_word_pressed_background;
                break;
            default:
                drawableId = R.drawable.edit_word_frame;
                break;
        }

        _constraintLayoutMain.setBackground(C.a_2.e(getContext(), drawableId));
    }

    /**
     * Only the main layout's click listener is dropped; the scroll view's touch listener stays
     * attached.
     */
    public void clear() {
        if(_constraintLayoutMain != null) {
            _constraintLayoutMain.setOnClickListener(null);
        }
    }

    /**
     * Only the inner layout's clickability changes, so isEnabled on this view is unaffected.
     */
    public void disableButton() {
        _constraintLayoutMain.setClickable(false);
    }

    public void enableButton() {
        _constraintLayoutMain.setClickable(true);
    }

    public void initializeViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_button_layout, this);
        mSelf = this;
        _constraintLayoutMain = (ConstraintLayout) findViewById(R.id.constraintlayout_main);
        _scrollViewWord = (ScrollView) findViewById(R.id.scrollview_word);
        mTextView = (TextView) findViewById(R.id.textview_word);

        // The initial text color comes from the NORMAL drawing state.
        mTextView.setTextColor(_drawingState.getTextColor(context));

        _constraintLayoutMain.setOnClickListener(view -> {
            if (_onClickListener != null)
                _onClickListener.onClick();
        });
        _scrollViewWord.setOnTouchListener((view, motionEvent) -> {
            return _scrollViewEventDetector.onMotionEvent(motionEvent);
        });

        // scroll bar is shown only after a short delay
        _scrollViewWord.setVerticalScrollBarEnabled(false);
        // The scroll bar is turned back on after 500 ms.
        _scrollViewWord.postDelayed(new Runnable() {
            @Override
            public void run() {
                _scrollViewWord.setVerticalScrollBarEnabled(true);
            }
        }, 500);

        updateControlVisibility();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setOnSimpleClickListener(OnSimpleClickListener clickListener) {
        _onClickListener = clickListener;
    }

    /**
     * Storing the plain text lets changeState redraw from it; any state coloring shown before is
     * replaced.
     */
    public void setText(CharSequence text) {
        mOriginalText = text;
        mTextView.setText(text);
        updateControlVisibility();
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public void setTextGravity(int gravity) {
        mTextView.setGravity(gravity);
    }

    protected void updateControlVisibility() {
        _scrollViewWord.setVisibility(View.VISIBLE);
    }

    public CustomButton(Context context) {
        super(context);
        initializeViews(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context, attrs);
    }
}
