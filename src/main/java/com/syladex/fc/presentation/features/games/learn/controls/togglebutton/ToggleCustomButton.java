/*
 * Checkable compound view that shows a word, an optional rounded image, or both, and flips its
 * checked state when tapped. A tap on the main layout, or a touch-down on the scrolling text that
 * is forwarded as a click, goes through toggle and setChecked. setChecked then calls changeState
 * to recolor the text and swap the background, and the tap path notifies the listener.
 * mOriginalText keeps the uncolored text, so pressed states can tint a copy and the normal state
 * can restore it. Image and text visibility is recomputed from mBitmap and mFieldVisualizationType
 * whenever either one changes.
 */
package com.syladex.fc.presentation.features.games.learn.controls.togglebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.syladex.fc.R;
import com.syladex.fc.presentation.core.helpers.GlideHelper;
import com.syladex.fc.presentation.features.games.learn.controls.auxiliary.ButtonDrawingState;
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType;

public class ToggleCustomButton extends ConstraintLayout implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ToggleCustomButton button, boolean isChecked);
    }

    protected ImageView mImageView;
    protected Bitmap mBitmap;
    protected CharSequence mOriginalText;
    protected TextView mTextView;
    private boolean _touchable;
    protected boolean mChecked;
    protected ConstraintLayout _constraintLayoutMain;
    protected ScrollView _scrollViewWord;
    protected FieldVisualizationType mFieldVisualizationType;
    protected OnCheckedChangeListener mListener;
    protected int mImageGravity;
    /**
     * Set in initializeViews and passed to the listener as the button whose state changed.
     */
    protected ToggleCustomButton mSelf;
    private ButtonDrawingState _drawingState;
    /**
     * Pending Glide target for the current bitmap, kept so setImage can cancel it before starting
     * another load.
     */
    private CustomTarget<Drawable> _imageTarget;

    public ToggleCustomButton(Context context) {
        super(context);
        this.mChecked = false;
        this.mOriginalText = "";
        this.mFieldVisualizationType = FieldVisualizationType.TEXT_IMAGE;
        this.mImageGravity = Gravity.START;
        this._touchable = true;
        this._drawingState = ButtonDrawingState.NORMAL;

        // Must run after the defaults above, because initializeViews reads mImageGravity to pick
        // the layout and _drawingState for the text color.
        initializeViews(context, null);
    }

    public ToggleCustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mChecked = false;
        this.mOriginalText = "";
        this.mFieldVisualizationType = FieldVisualizationType.TEXT_IMAGE;
        this.mImageGravity = Gravity.START;
        this._touchable = true;
        this._drawingState = ButtonDrawingState.NORMAL;


        initializeViews(context, attrs);
    }

    public ToggleCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mChecked = false;
        this.mOriginalText = "";
        this.mFieldVisualizationType = FieldVisualizationType.TEXT_IMAGE;
        this.mImageGravity = Gravity.START;
        this._touchable = true;
        this._drawingState = ButtonDrawingState.NORMAL;

        initializeViews(context, attrs);

    }

    /**
     * Copies mOriginalText, strips every existing ForegroundColorSpan and colors the whole length
     * with forecolor; for "cat" with a span on "c", that span is dropped and one span covers
     * characters 0 to 3.
     */
    private CharSequence generatePressedText(int forecolor, boolean answerIsRight){
        // Null or empty text returns "", so no zero-length exclusive span is ever set.
        if (this.mOriginalText == null || this.mOriginalText.length() == 0){
            return "";
        }
        Spannable spannable = new SpannableStringBuilder(this.mOriginalText);
        int len = spannable.length();
        ForegroundColorSpan[] spans = spannable.getSpans(0, len, ForegroundColorSpan.class);

        for (ForegroundColorSpan span: spans) {
            spannable.removeSpan(span);
        }
        spannable.setSpan(new ForegroundColorSpan(forecolor), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * While disabled, taps are ignored and the listener is not called; otherwise the listener
     * receives the state after toggling.
     */
    private void onContentClicked(View view){
        if (this._touchable) {
            toggle();
            // update listener
            if (mListener != null) {
                mListener.onCheckedChanged(mSelf, isChecked());
            }
        }
    }

    /**
     * Toggles on ACTION_DOWN through the main layout's click listener; returning false for other
     * actions leaves moves to the ScrollView so long text can still scroll.
     */
    private boolean onContentTouched(View view, MotionEvent event){
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            this._constraintLayoutMain.performClick();
            return true;
        }
        return false;
    }

    private void enableScrollBarVertical(){
        this._scrollViewWord.setVerticalScrollBarEnabled(true);
    }

    /**
     * The attribute is read only when present, so the START default set in the constructor
     * otherwise stands; the TypedArray is recycled after reading.
     */
    private void updateCustomAttributes(Context context, AttributeSet attrs){
        if (attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleCustomButton);
            if (a.hasValue(R.styleable.ToggleCustomButton_imageGravity)) {
                this.mImageGravity = a.getInt(R.styleable.ToggleCustomButton_imageGravity, Gravity.START);
            }
            a.recycle();
        }
    }

    /**
     * Changes only the drawing, never mChecked, so setting RIGHT_PRESSED or WRONG_PRESSED directly
     * leaves isChecked unchanged.
     */
    public void changeState(ButtonDrawingState state){
        this._drawingState = state;
        CharSequence text = this._drawingState.isPressedState()
                ? this.generatePressedText(this._drawingState.getTextColor(getContext()), this._drawingState.isAnswerPressedState())
                : this.mOriginalText;
        this.mTextView.setText(text);

        // Every state outside the three cases below, including NORMAL, keeps this frame
        // background.
        int backgroundResource = R.drawable.edit_word_frame;

        switch (state){
            case ANY_PRESSED:
                backgroundResource = R.drawable.edit_word_pressed_background;
                break;
            case RIGHT_PRESSED:
                backgroundResource = R.drawable.edit_word_right_background;
                break;
            case WRONG_PRESSED:
                backgroundResource = R.drawable.edit_word_wrong_background;
                break;
        }
        this._constraintLayoutMain.setBackground(getContext().getDrawable(backgroundResource));
    }

    public void clear(){
        if (this._constraintLayoutMain != null){
            this._constraintLayoutMain.setOnClickListener(null);
        }
        if (this.mImageView != null){
            GlideHelper.clearGlidedImageViewBitmap(this.getContext(), this.mImageView);
        }
    }

    /**
     * Blocks only tap toggling; setChecked and changeState still work from code.
     */
    public void disableButton(){
        this._touchable = false;
    }

    public void enableButton(){
        this._touchable = true;
    }

    /**
     * Any gravity value other than START inflates the image-at-end layout; for example,
     * Gravity.END selects toggle_custom_button_layout_image_end.
     */
    public void initializeViews(Context context, AttributeSet attrs) {
        if (attrs != null){
            this.updateCustomAttributes(context, attrs);
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(this.mImageGravity == Gravity.START) {
            inflater.inflate(R.layout.toggle_custom_button_layout_image_start, this);
        }else{
            inflater.inflate(R.layout.toggle_custom_button_layout_image_end, this);
        }
        this.mSelf = this;
        this._constraintLayoutMain = (ConstraintLayout) this.findViewById(R.id.constraintlayout_main);
        this.mImageView = (ImageView) this.findViewById(R.id.imageview_image);
        this._scrollViewWord = (ScrollView) this.findViewById(R.id.scrollview_word);
        this.mTextView = (TextView) this.findViewById(R.id.textview_word);
        // The image stays hidden until setImage supplies a bitmap and updateControlVisibility
        // shows it.
        this.mImageView.setVisibility(View.GONE);
        this.mTextView.setTextColor(this._drawingState.getTextColor(context));
        this._constraintLayoutMain.setOnClickListener(view -> onContentClicked(view));
        this._scrollViewWord.setOnTouchListener((view, event) -> onContentTouched(view, event));
        this._scrollViewWord.setVerticalScrollBarEnabled(false);
        // The scrollbar stays off for the first 500 ms after inflation, then
        // enableScrollBarVertical turns it on.
        this._scrollViewWord.postDelayed(() -> enableScrollBarVertical(), 500);
        this.updateControlVisibility();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void onFinishInflate(){
        super.onFinishInflate();
    }

    public void reArrange(){
        this.updateControlVisibility();
    }

    @Override
    public void setChecked(boolean checked) {
        this.mChecked = checked;
        // Unchecking always returns to NORMAL and drops any RIGHT or WRONG coloring; this path
        // does not notify the listener.
        this.changeState(checked ? ButtonDrawingState.ANY_PRESSED : ButtonDrawingState.NORMAL);
    }

    public void setFieldVisualizationType(FieldVisualizationType fieldVisualizationType){
        this.mFieldVisualizationType = fieldVisualizationType;
        updateControlVisibility();
    }

    /**
     * Visibility is updated first, so the ImageView shows or hides for the new bitmap before
     * loading starts.
     */
    public void setImage(Bitmap bitmap){
        this.mBitmap = bitmap;
        reArrange();
        if (this._imageTarget != null) {
            // Cancels the previous load so a late result cannot overwrite the new image.
            Glide.with(this.getContext()).clear(this._imageTarget);
            this._imageTarget = null;
        }
        if (this.mBitmap != null) {
            // The bitmap is already in memory, so both Glide caches are skipped; corners are
            // rounded with a 12 px radius.
            this._imageTarget = Glide.with(this.getContext())
                    .asDrawable()
                    .load(this.mBitmap)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .transform(new MultiTransformation<>(new RoundedCorners(12)))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            mImageView.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            mImageView.setImageDrawable(placeholder);
                        }
                    });
        }else {
            // A null bitmap empties the ImageView, which reArrange has already hidden.
            mImageView.setImageDrawable(null);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Stores the text as the new uncolored original; a pressed tint is applied to it only on the
     * next changeState.
     */
    public void setText(CharSequence text){
        this.mOriginalText = text;
        mTextView.setText(text);
        updateControlVisibility();
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    /**
     * With TEXT, only the text shows. With IMAGE, only the image shows when a bitmap exists;
     * otherwise the text shows. With TEXT_IMAGE, the text always shows and the image shows only
     * when mBitmap is non-null.
     */
    public void updateControlVisibility(){
        mImageView.setVisibility(mBitmap != null ? View.VISIBLE : View.GONE);
        _scrollViewWord.setVisibility(View.VISIBLE);
        if(mFieldVisualizationType.equals(FieldVisualizationType.TEXT)){
            mImageView.setVisibility(View.GONE);
            _scrollViewWord.setVisibility(View.VISIBLE);

        }else if (mFieldVisualizationType.equals(FieldVisualizationType.IMAGE)){
            if (mBitmap != null) {
                mImageView.setVisibility(View.VISIBLE);
                _scrollViewWord.setVisibility(View.GONE);
            }else{
                mImageView.setVisibility(View.GONE);
                _scrollViewWord.setVisibility(View.VISIBLE);
            }
        }
    }
}
