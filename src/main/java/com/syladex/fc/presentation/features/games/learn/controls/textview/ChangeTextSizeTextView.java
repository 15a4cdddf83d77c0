/*
 * Shows one flashcard face: a word with an optional gender suffix, a bracketed transcription, a
 * formatted sample and an image loaded through Glide. It decides which of these are visible from
 * the content flags, the visualization type and compact mode. Each text setter records whether its
 * text is non-blank, and most then call updateControlVisibility. reArrange and onLayout size the
 * image from the measured height of the main layout, so sizing only gets real values once a layout
 * pass has run. Clicks on the edit, say, forget and card areas arrive through ClickRouter and the
 * static dispatch methods, and go to whatever listeners are registered; font size changes go to
 * three TextSizeChanger instances created during initialization.
 */
package com.syladex.fc.presentation.features.games.learn.controls.textview;

import static app.util2.AppUtilsKt.dpToPx;
import static app.util2.AppUtilsKt.isBlankOrNull;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.transition.Transition;
import com.syladex.fc.R;
import com.syladex.fc.presentation.core.helpers.GlideHelper;
import com.syladex.fc.presentation.features.games.learn.animation.AnimationObject;
import com.syladex.fc.presentation.features.games.learn.auxiliary.OnSimpleClickListener;
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonPressed;
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonSayPressed;
import com.syladex.fc.presentation.features.games.learn.interfaces.IChangeFontSize;
import com.syladex.fc.presentation.features.games.learn.view.TextSizeChanger;

import com.syladex.core.languages.LanguageType;
import grammar.SampleFormatter;

import java.util.EnumMap;
import java.util.Map;

import com.bumptech.glide.request.target.CustomTarget;

public class ChangeTextSizeTextView extends LinearLayout implements IChangeFontSize
{

    protected ConstraintLayout mConstraintLayoutMain;
    protected ConstraintLayout constraintLayoutInner; 
    protected ScrollView scrollViewMain;
    protected ImageView mIVImage;
    protected Bitmap mBitmap;
    
    //Edit button
    protected LinearLayout _linearLayoutEditButton;
    /**
     * Default for the showEditButton attribute; it stays false when the view is built from code or
     * the attribute is absent.
     */
    private boolean _showEditButton = false;

    //Word and transc
    protected ConstraintLayout _constraintLayoutWordTranscription;
    protected TextView mTextViewWord;
    protected TextView mTextViewTransc;
    private TextSizeChanger mWordChanger;
    private TextSizeChanger mTranscChanger;
    private LinearLayout linearLayoutSay;
    /**
     * Only Gravity.TOP changes the say button's constraints in updateSayButton; any other value
     * read from attributes leaves the inflated constraints as they are.
     */
    private int mSayButtonAlignment = Gravity.TOP;
    private LinearLayout linearLayoutForgotWord;
    
    //Sample
    protected TextView mTextViewSample;
    private TextSizeChanger mSampleChanger;

    /**
     * With the default TEXT_IMAGE, text and image are shown together until
     * setFieldVisualizationType changes the type.
     */
    protected FieldVisualizationType mFieldVisualizationType = FieldVisualizationType.TEXT_IMAGE;
    /**
     * Compact mode hides transcription and sample only in the baseline pass of
     * updateControlVisibility. TEXT and IMAGE modes override it, and so does TEXT_IMAGE for the
     * sample when there is no bitmap.
     */
    protected boolean mCompactMode = false;
    
    /**
     * Content flags set by the setters from whether the given text is blank; they start as if a
     * word and a gender exist and nothing else does.
     */
    private boolean isWord = true;
    private boolean isTranscription = false;
    private boolean isSample = false;
    private boolean isGender = true;
    /**
     * Kept here instead of in the View's own tag storage because setTag and getTag are overridden;
     * handleSayClick passes this object to the say listener.
     */
    private Object _tag = null;
    
    private OnSimpleClickListener _clickListener = null;

    /**
     * Maps each component to its view so that isComponenVisible can look a view up by enum.
     */
    private final Map<Component, View> mComponents = new EnumMap<>(Component.class);
    private final Map<Component, TextSizeChanger> mSizeChanger = new EnumMap<>(Component.class);

    public static enum Component {
        WORD,
        TRANSCRIPTION,
        SAMPLE,
        IMAGE
    }

    /**
     * Code-only construction passes null attributes, so the say button stays top-aligned and the
     * edit button stays hidden.
     */
    public ChangeTextSizeTextView(Context context) 
    {
        super(context);
        initializeViews(context, null);
    }

    public ChangeTextSizeTextView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        initializeViews(context, attrs);
    }

    public ChangeTextSizeTextView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        initializeViews(context, attrs);
    }
    
    /**
     * Overwrites a field only when its attribute is present, so the field defaults survive. The
     * TypedArray is recycled afterwards because it is a pooled resource.
     */
    private void updateCustomAttributes(Context context, AttributeSet attrs)
    {
        if (attrs != null)
        {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChangeTextSizeTextView);
            
            if (typedArray.hasValue(R.styleable.ChangeTextSizeTextView_sayButtonAlignment)) {
                this.mSayButtonAlignment = typedArray.getInt(R.styleable.ChangeTextSizeTextView_sayButtonAlignment, this.mSayButtonAlignment);
            }
            if (typedArray.hasValue(R.styleable.ChangeTextSizeTextView_showEditButton)) {
                this._showEditButton = typedArray.getBoolean(R.styleable.ChangeTextSizeTextView_showEditButton, this._showEditButton);
            }
            
            typedArray.recycle();
        }
    }
    
    /**
     * The order matters. Attributes must be read before the update*Button calls use them, and
     * views must be looked up after inflation into this LinearLayout and before any setter or
     * listener touches them.
     */
    public void initializeViews(Context context, AttributeSet attrs) 
    {
        updateCustomAttributes(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.change_text_size_text_view_layout, this);
        
        mConstraintLayoutMain = (ConstraintLayout)this.findViewById(R.id.relativelayout_main);
        scrollViewMain = (ScrollView)this.findViewById(R.id.scrollview_main);
        constraintLayoutInner = (ConstraintLayout)this.findViewById(R.id.constraintlayout_inner);
        _linearLayoutEditButton = (LinearLayout)this.findViewById(R.id.linearlayout_edit_card);
        mIVImage = (ImageView)this.findViewById(R.id.imageview_image);
        _constraintLayoutWordTranscription = (ConstraintLayout)this.findViewById(R.id.constraintlayout_word_transcription);
        mTextViewWord = (TextView)this.findViewById(R.id.tvWord);
        mTextViewTransc = (TextView)this.findViewById(R.id.tvTransc);
        linearLayoutSay = (LinearLayout)this.findViewById(R.id.linearlayout_say);
        linearLayoutForgotWord = (LinearLayout)this.findViewById(R.id.linearlayout_forget_word);
        mTextViewSample = (TextView)this.findViewById(R.id.textview_Sample);

        this.mComponents.clear();
        mSizeChanger.clear();
        this.mComponents.put(Component.WORD, mTextViewWord);
        this.mComponents.put(Component.TRANSCRIPTION, mTextViewTransc);
        this.mComponents.put(Component.SAMPLE, mTextViewSample);
        this.mComponents.put(Component.IMAGE, mIVImage);

        mSizeChanger.put(Component.WORD, mWordChanger);
        mSizeChanger.put(Component.TRANSCRIPTION, mTranscChanger);
        mSizeChanger.put(Component.SAMPLE, mSampleChanger);
        mSizeChanger.put(Component.IMAGE, null);
        
        // action ids: 0 - edit, 1 - say, 2 - forget, other - card click
        _linearLayoutEditButton.setOnClickListener(new ClickRouter(this, 0));
        linearLayoutSay.setOnClickListener(new ClickRouter(this, 1));
        linearLayoutForgotWord.setOnClickListener(new ClickRouter(this, 2));
        this.constraintLayoutInner.setOnClickListener(new ClickRouter(this, 3));
        
        // The say and forget buttons start INVISIBLE because their flags default to false; the
        // edit button follows the attribute.
        this.updateSayButton();
        this.updateEditButton();
        this.updateForgetButton();
        
        this.mWordChanger = new TextSizeChanger(this.mTextViewWord);
        this.mTranscChanger = new TextSizeChanger(this.mTextViewTransc, -15);
        this.mSampleChanger = new TextSizeChanger(this.mTextViewSample, -16);
        
        // Runs with the initial flags and no bitmap, so at first only the word row is visible.
        updateControlVisibility();
    }

    public void setOnSimpleClickListener(OnSimpleClickListener clickListener) {
        this._clickListener = clickListener;
    }
    
    @Override
    public void setTag(Object tag) {
        this._tag = tag;
    }

    @Override
    public Object getTag() {
        return _tag;
    }
    
    /**
     * Releases the image Glide holds for mIVImage. mBitmap is not reset, so a later reArrange
     * still treats the card as having an image.
     */
    public void clear()
    {
        if (mIVImage != null) {
            GlideHelper.clearGlidedImageViewBitmap(getContext(), mIVImage);
        }
    }
    
    /**
     * Resets every field first, so anything missing from val.mTexts ends up blank and hidden, and
     * the bitmap stays null unless val.mImage is set. setGender appends to whatever the word view
     * holds at that moment, so the gender follows the word only when WORD is visited before
     * GENDER.
     */
    public void setValues(AnimationObject.Values val)
    {
        // remove old and initialize default
        setWord("");
        setTransc("");
        setSample("", LanguageType.ENG);
        setGender("");
        setImage(null);
        
        for (AnimationObject.Field fld : val.mTexts.keySet())
        {
            if (fld == AnimationObject.Field.WORD) {
                setWord(val.mTexts.get(fld));
            }
            if (fld == AnimationObject.Field.GENDER) {
                setGender(val.mTexts.get(fld));
            }
            else if (fld == AnimationObject.Field.TRANSCRIPTION) {
                setTransc(val.mTexts.get(fld));
            }
            else if (fld == AnimationObject.Field.SAMPLE) {
                setSample(val.mTexts.get(fld), val.mLanguageType);
            }
        }
        
        if (val.mImage != null) {
            setImage(val.mImage);
        }
    }
    
    /**
     * Stores the bitmap and calls reArrange before loading, so visibility and height reflect the
     * new image at once. Glide then applies 12-pixel rounded corners with both caches disabled and
     * delivers a Drawable to a custom target instead of binding straight to mIVImage.
     */
    public void setImage(Bitmap image) {
        mBitmap = image;
        reArrange();
        Glide.with(getContext())
                .load(mBitmap)
                .transform(new MultiTransformation<>(new RoundedCorners(12)))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // A load that finishes after a newer setImage call is not shown.
                        if (image == mBitmap) {
                            mIVImage.setImageDrawable(resource);
                        }
                    }
                });
    }

    /**
     * Refreshes visibility but not the image height; the new height is applied on reArrange or on
     * the next changed layout.
     */
    public void setFieldVisualizationType( FieldVisualizationType visType)
    {
        mFieldVisualizationType = visType;  
        updateControlVisibility();
    }
    
    /**
     * Only stores the flag; nothing is hidden or resized until updateControlVisibility or
     * reArrange runs.
     */
    public void setCompactMode( boolean isCompact)
    {
        mCompactMode = isCompact;  
    }
    
    /**
     * Resets the word gravity to CENTER, so a later setTransc is what restores bottom alignment
     * when a transcription exists.
     */
    public void setWord(CharSequence word)
    {
        mTextViewWord.setText(word);
        mTextViewWord.setGravity(Gravity.CENTER);
        isWord = !isBlankOrNull(word);
        
        updateControlVisibility();
    }
    
    /**
     * A non-blank sample goes through the shared SampleFormatter for the given language. For a
     * blank sample the old text is left in the view and only hidden through isSample.
     */
    public void setSample(CharSequence sample, LanguageType langType) {
        isSample = !isBlankOrNull(sample);
        
        if (isSample) {
            String val = SampleFormatter.instance.getValue().format(sample, langType);
            mTextViewSample.setText(val);
        }
        
        updateControlVisibility();
    }

    /**
     * Appends two spaces, the gender and a trailing space to the current word text, so word "Haus"
     * with gender "n" becomes "Haus  n ". Visibility is not refreshed here.
     */
    public void setGender(CharSequence gender) {
        isGender = !isBlankOrNull(gender);
        
        if (isGender) {
            mTextViewWord.setText(TextUtils.concat(mTextViewWord.getText(), "  ", gender, " "));
        }
    }

    /**
     * Wraps the text in brackets, so "abc" becomes "[abc]", and moves the word to the bottom of
     * its area so it sits above the transcription. Blank input centers the word again and hides
     * the transcription on the next visibility pass.
     */
    public void setTransc(CharSequence transc)
    {
        isTranscription = !isBlankOrNull(transc);
        
        if (isTranscription)
        {
            String settedText = "[" + transc + "]"; 
            mTextViewTransc.setText(settedText);
            mTextViewWord.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        }
        else
        {
            mTextViewWord.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER);
        }
        
        updateControlVisibility();
    }

    /**
     * Works in two passes: a baseline from the content flags and compact mode, then overrides for
     * each mode. TEXT hides the image and shows every non-blank text even in compact mode. IMAGE
     * shows only the image when there is a bitmap and falls back to the texts otherwise.
     * TEXT_IMAGE without a bitmap shows the sample regardless of compact mode. Last, the
     * word/transcription container is hidden only when both of its children are gone.
     */
    public void updateControlVisibility()
    {
        mIVImage.setVisibility(mBitmap != null ? View.VISIBLE : View.GONE);
        mTextViewWord.setVisibility(isWord ? View.VISIBLE : View.GONE);
        mTextViewTransc.setVisibility( (!mCompactMode && isTranscription )? View.VISIBLE : View.GONE );
        mTextViewSample.setVisibility( (!mCompactMode && isSample) ? View.VISIBLE : View.GONE);
        
        if (mFieldVisualizationType.equals(FieldVisualizationType.TEXT))
        {
            mIVImage.setVisibility(View.GONE);
            
            mTextViewWord.setVisibility(isWord ? View.VISIBLE : View.GONE);
            mTextViewTransc.setVisibility(isTranscription ? View.VISIBLE : View.GONE);
            mTextViewSample.setVisibility(isSample ? View.VISIBLE : View.GONE);
        }
        else if (mFieldVisualizationType.equals(FieldVisualizationType.IMAGE))
        {
            if (mBitmap != null)
            {
                mTextViewWord.setVisibility(View.GONE);
                mTextViewTransc.setVisibility(View.GONE);
                mTextViewSample.setVisibility(View.GONE);
                mIVImage.setVisibility( View.VISIBLE);
            }
            else
            {
                mTextViewWord.setVisibility(isWord ? View.VISIBLE : View.GONE);
                mTextViewTransc.setVisibility(isTranscription ? View.VISIBLE : View.GONE);
                mTextViewSample.setVisibility(isSample ? View.VISIBLE : View.GONE);
                
                mIVImage.setVisibility(View.GONE);
            }
        }
        else if (mFieldVisualizationType.equals(FieldVisualizationType.TEXT_IMAGE))
        {
            if (mBitmap == null)
            {
                mTextViewSample.setVisibility(isSample ? View.VISIBLE : View.GONE);
            }
        }
        
        if (mTextViewWord.getVisibility() == View.GONE && mTextViewTransc.getVisibility() == View.GONE) {
            _constraintLayoutWordTranscription.setVisibility(View.GONE);
        }
        else {
            _constraintLayoutWordTranscription.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Sets the image height as a fraction of the constraint area; this has an effect only where
     * the layout sizes the image by percent height.
     */
    private void changeImageViewHeightInPercentage(float percentForImage) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)mIVImage.getLayoutParams();
        lp.matchConstraintPercentHeight = percentForImage;
        mIVImage.setLayoutParams(lp);
    }
    
    /**
     * Subtracts two 12 dp margins from the requested pixel height. For a 1000 px parent in IMAGE
     * mode the request is 950 px, minus twice the pixel size of 12 dp.
     */
    private void changeImageViewHeight(int newHeight) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)mIVImage.getLayoutParams();
        
        lp.height = newHeight - dpToPx(12) * 2;
        
        mIVImage.setLayoutParams(lp);
    }
    
    /**
     * Does nothing without a bitmap. Heights come from the main layout's measured height, which is
     * 0 before the first layout pass; this is why onLayout calls this method again. In TEXT_IMAGE
     * a 1000 px parent gives 550 px in compact mode or when the sample is visible, and 600 px
     * otherwise, each minus the margins.
     */
    private void arrangeControls()
    {
        if (mBitmap != null)
        {
            float ParentH = (float)mConstraintLayoutMain.getHeight();
            if (mFieldVisualizationType.equals(FieldVisualizationType.IMAGE))
            {
                changeImageViewHeight((int)(ParentH * 0.95f));
            }
            else if (mFieldVisualizationType.equals(FieldVisualizationType.TEXT_IMAGE))
            {
                if (mCompactMode) {
                    changeImageViewHeight((int)(ParentH * 0.55f));
                }
                else {
                    if (isComponenVisible(Component.SAMPLE)) {
                        changeImageViewHeight((int)(ParentH * 0.55f));
                    }
                    else {
                        changeImageViewHeight((int)(ParentH * 0.60f));
                    }
                }
            }
            else if (mFieldVisualizationType.equals(FieldVisualizationType.TEXT))
            {
                changeImageViewHeightInPercentage(0.55f);
            }
        }
    }
    
    /**
     * A component counts as visible only when its view is VISIBLE and, for a text view, holds
     * non-blank text; GONE, INVISIBLE and unmapped components return false.
     */
    private boolean isComponenVisible(Component component) {
        View v = mComponents.get(component);
        if (v != null && v.getVisibility()== View.VISIBLE){
            if (v instanceof  TextView && isBlankOrNull(((TextView)v).getText())){
                return false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Visibility must be updated first because arrangeControls checks whether the sample is
     * visible.
     */
    public void reArrange()
    {
        updateControlVisibility();
        arrangeControls();
    }
    
    /**
     * Recomputes the image height only when the bounds changed, since arrangeControls reads the
     * new parent height.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        if (changed)
        {
            arrangeControls();
        }
    }
    
    /**
     * Forwards to the three changers built in initializeViews; the image has no changer.
     */
    @Override
    public void setModifierSP (int sp) {
        this.mWordChanger.setModifierSP(sp);
        this.mTranscChanger.setModifierSP(sp);
        this.mSampleChanger.setModifierSP(sp);
    }
    
    @Override
    public void changeFontSize(int modSp) 
    {
        mWordChanger.changeFontSize(modSp);
        mTranscChanger.changeFontSize(modSp);
        mSampleChanger.changeFontSize(modSp);
    }
    
    // Listener for edit button

    public void showEditButton( boolean show) {
        _linearLayoutEditButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Reapplies the value from the showEditButton attribute and overrides any earlier
     * showEditButton call.
     */
    public void updateEditButton() {
        showEditButton(_showEditButton);
    }
    
    /**
     * While null, edit clicks are ignored; the say and forget listener fields behave the same way.
     */
    private IButtonPressed editButtonListener = null;
    public void setEditButtonListener(IButtonPressed listener) {
        this.editButtonListener = listener;
    }
    
    private void handleEditClick(View v) {
        if (this.editButtonListener != null)
            this.editButtonListener.pressed();
    }
    
    // Listener for say button

    private IButtonSayPressed sayButtonListener = null;
    public void setSayButtonListener(IButtonSayPressed listener) {
        this.sayButtonListener = listener;
    }
    
    private Boolean showSayButton = Boolean.FALSE;
    public void showSayButton(boolean needShowButton) {
        showSayButton = Boolean.valueOf(needShowButton);
        updateSayButton();
    }
    
    /**
     * Hides with INVISIBLE rather than GONE, so the button keeps its space. With TOP alignment the
     * bottom constraint is cleared (-1 is ConstraintLayout's UNSET) and the top is pinned to the
     * parent (0 is PARENT_ID).
     */
    public void updateSayButton() {
        if (linearLayoutSay != null) {
            int visibility = this.showSayButton.booleanValue() ? View.VISIBLE : View.INVISIBLE;
            if (this.mSayButtonAlignment == Gravity.TOP) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.linearLayoutSay.getLayoutParams();
                layoutParams.bottomToBottom = -1;
                layoutParams.topToTop = 0;
                this.linearLayoutSay.setLayoutParams(layoutParams);
            }
            this.linearLayoutSay.setVisibility(visibility);
        }
    }

    /**
     * Passes the object stored by setTag to the listener along with the press.
     */
    private void handleSayClick(View view){
        if (this.sayButtonListener != null) {
            this.sayButtonListener.pressed(this._tag);
        }
    }
    
    // Listener for forget button
    
    private Boolean showForgetButton = Boolean.FALSE;
    public void showForgetButton(boolean needShowButton) {
        showForgetButton = Boolean.valueOf(needShowButton);
        updateForgetButton();
    }

    /**
     * Hides with INVISIBLE, like the say button, so the space stays reserved.
     */
    public void updateForgetButton() {
        if (linearLayoutForgotWord != null) {
            linearLayoutForgotWord.setVisibility(this.showForgetButton.booleanValue() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private IButtonPressed forgetButtonListener = null;
    public void setForgetButtonListener(IButtonPressed listener) {
        this.forgetButtonListener = listener;
    }
    
    private void handleForgetClick(View view) {
        if (this.forgetButtonListener != null)
            this.forgetButtonListener.pressed();
    }
    
    /**
     * Card clicks come from the inner constraint layout, which initializeViews registers with
     * action id 3.
     */
    private void handleCardClick(View view) {
        if (this._clickListener != null) {
            this._clickListener.onClick();
        }
    }

    /**
     * Static entry points that let ClickRouter reach the private handlers; each one forwards the
     * clicked view unchanged.
     */
    public static void dispatchEditClick(ChangeTextSizeTextView changeTextSizeTextView, View v) {
        changeTextSizeTextView.handleEditClick(v);
    }


    public static void dispatchForgetClick(ChangeTextSizeTextView changeTextSizeTextView, View v) {
        changeTextSizeTextView.handleForgetClick(v);
    }

    public static void dispatchSayClick(ChangeTextSizeTextView changeTextSizeTextView, View v) {
        changeTextSizeTextView.handleSayClick(v);
    }

    public static void dispatchClickListener(ChangeTextSizeTextView changeTextSizeTextView, View v) {
        changeTextSizeTextView.handleCardClick(v);
    }


}
