/*
 * Shows a word with its transcription, a sample text and an optional image in an inflated layout,
 * and lets a caller scale the three texts together and attach listeners to the edit, say and
 * forget buttons and to the inner area. Content setters record whether each text is present and
 * then call updateControlVisibility, which combines those flags with mFieldVisualizationType and
 * mCompactMode to decide which child views are shown. arrangeControls sizes the image from the
 * main layout's measured height, so it runs from onLayout when bounds change and from reArrange.
 * Every constructor calls initializeViews, which the other methods depend on for their views.
 */
package com.syladex.fc.game.learn.controls.textview;

import U2.b_2;

import W0.f_2;

import Y0.a_2;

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

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.k_2;
import com.bumptech.glide.load.resource.bitmap.E_2;
import com.syladex.fc.R;
import com.syladex.fc.game.learn.animation.AnimationObject;
import com.syladex.fc.game.learn.auxiliary.OnSimpleClickListener;
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.game.learn.interfaces.IButtonPressed;
import com.syladex.fc.game.learn.interfaces.IButtonSayPressed;
import com.syladex.fc.game.learn.interfaces.IChangeFontSize;
import com.syladex.fc.game.learn.view.TextSizeChanger;
import com.syladex.fc.helpers.GlideHelper;

import java.util.EnumMap;
import java.util.Map;

import n1.c_2;

import z2.e_2;
import z2.p_2;
import z2.t_2;

public class ChangeTextSizeTextView extends LinearLayout implements IChangeFontSize {

    /**
     * Keys for mComponents, which lets isComponenVisible look a child view up by role.
     */
    private enum Component {
        WORD,
        TRANSCRIPTION,
        SAMPLE,
        IMAGE,
    }

    protected ConstraintLayout _constraintLayoutWordTranscription;
    protected LinearLayout _linearLayoutEditButton;
    protected ConstraintLayout constraintLayoutInner;
    private LinearLayout linearLayoutForgotWord;
    private LinearLayout linearLayoutSay;
    /**
     * Last bitmap passed to setImage; while null, the image view is hidden and arrangeControls
     * returns at once.
     */
    protected Bitmap mBitmap;
    protected ConstraintLayout mConstraintLayoutMain;
    protected ImageView mIVImage;
    private TextSizeChanger mSampleChanger;
    protected TextView mTextViewSample;
    protected TextView mTextViewTransc;
    protected TextView mTextViewWord;
    private TextSizeChanger mTranscChanger;
    private TextSizeChanger mWordChanger;
    protected ScrollView scrollViewMain;
    private boolean _showEditButton = false;
    /**
     * Defaults to TOP and can be replaced by the sayButtonAlignment styled attribute; only
     * updateSayButton reads it.
     */
    private int mSayButtonAlignment = Gravity.TOP;
    protected FieldVisualizationType mFieldVisualizationType = FieldVisualizationType.TEXT_IMAGE;
    /**
     * Setting this through setCompactMode changes nothing on screen until reArrange or another
     * visibility update runs.
     */
    protected boolean mCompactMode = false;
    private boolean isWord = true;
    private boolean isTranscription = false;
    private boolean isSample = false;
    private boolean isGender = true;
    /**
     * Backs the overridden getTag and setTag, so the tag lives in this field rather than in View's
     * own tag storage, and is handed to the say listener on each press.
     */
    private Object _tag = null;
    private OnSimpleClickListener _clickListener = null;

    private final Map<Component,View> mComponents = new EnumMap<>(Component.class);
    private final Map<Component, TextSizeChanger> mSizeChanger = new EnumMap<>(Component.class);
    private Boolean showForgetButton = false;
    private Boolean showSayButton = false;
    private IButtonPressed editButtonListener = null;
    private IButtonSayPressed sayButtonListener = null;
    private IButtonPressed forgetButtonListener = null;

    public ChangeTextSizeTextView(Context context) {
        super(context);
        this.initializeViews(context, null);
    }

    public ChangeTextSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initializeViews(context, attrs);
    }

    public ChangeTextSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initializeViews(context, attrs);
    }

    /**
     * Worked example with a main height of 1000: IMAGE passes 950, TEXT_IMAGE passes 550 in
     * compact mode or when the sample is visible and 600 otherwise, and changeImageViewHeight then
     * subtracts twice b_2.a.h(12); TEXT sets a ratio of 0.55 on the params instead of a pixel
     * height.
     */
    private void arrangeControls() {
        if (mBitmap == null) {
            return;
        }
        // Before the main layout has been laid out this is 0, which is why onLayout calls this
        // method again once bounds change.
        final float totalHeight = mConstraintLayoutMain.getHeight();
        if (mFieldVisualizationType.equals(FieldVisualizationType.IMAGE)) {
            changeImageViewHeight((int) ((totalHeight) * 0.95f));
        } else if (mFieldVisualizationType.equals(FieldVisualizationType.TEXT_IMAGE)) {
            if (mCompactMode) {
                changeImageViewHeight((int) ((totalHeight) * 0.55f));
            } else if (isComponenVisible(Component.SAMPLE)) {
                changeImageViewHeight((int) ((totalHeight) * 0.55f));
            } else {
                changeImageViewHeight((int) ((totalHeight) * 0.6f));
            }
        } else if (mFieldVisualizationType.equals(FieldVisualizationType.TEXT)) {
            changeImageViewHeightInPercentage(0.55f);
        }
    }

    private void changeImageViewHeight(int height) {
        // The cast requires the image view to sit directly inside a ConstraintLayout, otherwise a
        // ClassCastException is thrown.
        ConstraintLayout.b_2 layoutParams = (ConstraintLayout.b_2) mIVImage.getLayoutParams();
        layoutParams.height = height - (b_2.a.h(12) * 2);
        mIVImage.setLayoutParams(layoutParams);
    }

    private void changeImageViewHeightInPercentage(float ratio) {
        ConstraintLayout.b_2 layoutParams = (ConstraintLayout.b_2) mIVImage.getLayoutParams();
        layoutParams.W = ratio;
        mIVImage.setLayoutParams(layoutParams);
    }

    /**
     * A view counts as visible only when it is in the map and VISIBLE, and for a TextView also
     * when b_2.a.g0 returns false for its text; the image view passes on visibility alone.
     */
    private boolean isComponenVisible(Component component) {
        final View view = mComponents.get(component);
        if (view == null) {
            return false;
        }
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                if (b_2.a.g0(textView.getText())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Without attrs, as from the one-argument constructor, the field initializers stay in force;
     * the hasValue checks keep those defaults when an attribute is absent.
     */
    private void updateCustomAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ChangeTextSizeTextView);
        if (styledAttributes.hasValue(R.styleable.ChangeTextSizeTextView_sayButtonAlignment)) {
            mSayButtonAlignment = styledAttributes.getInt(R.styleable.ChangeTextSizeTextView_sayButtonAlignment, mSayButtonAlignment);
        }

        if (styledAttributes.hasValue(R.styleable.ChangeTextSizeTextView_showEditButton)) {
            _showEditButton = styledAttributes.getBoolean(R.styleable.ChangeTextSizeTextView_showEditButton, _showEditButton);
        }
        // The TypedArray is recycled once both attributes are read.
        styledAttributes.recycle();
    }

    @Override
    public void changeFontSize(int delta) {
        mWordChanger.changeFontSize(delta);
        mTranscChanger.changeFontSize(delta);
        mSampleChanger.changeFontSize(delta);
    }

    /**
     * Only the image view's Glide content is released; mBitmap is left as it is.
     */
    public void clear() {
        if (mIVImage != null) {
            GlideHelper.clearGlidedImageViewBitmap(getContext(), mIVImage);
        }
    }

    @Override
    public Object getTag() {
        return _tag;
    }

    /**
     * Attributes are read before inflation so that updateSayButton and updateEditButton further
     * down see the XML values for alignment and the edit button.
     */
    public void initializeViews(Context context, AttributeSet attrs) {
        updateCustomAttributes(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.change_text_size_text_view_layout, this);
        mConstraintLayoutMain = this.findViewById(R.id.relativelayout_main);
        scrollViewMain = this.findViewById(R.id.scrollview_main);
        constraintLayoutInner = this.findViewById(R.id.constraintlayout_inner);

        _linearLayoutEditButton = this.findViewById(R.id.linearlayout_edit_card);
        mIVImage = this.findViewById(R.id.imageview_image);
        _constraintLayoutWordTranscription = this.findViewById(R.id.constraintlayout_word_transcription);
        mTextViewWord = this.findViewById(R.id.tvWord);
        mTextViewTransc = this.findViewById(R.id.tvTransc);
        linearLayoutSay = this.findViewById(R.id.linearlayout_say);
        linearLayoutForgotWord = this.findViewById(R.id.linearlayout_forget_word);
        mTextViewSample = this.findViewById(R.id.textview_Sample);
        mComponents.clear();
        mSizeChanger.clear();

        mComponents.put(Component.WORD, mTextViewWord);
        mComponents.put(Component.TRANSCRIPTION, mTextViewTransc);
        mComponents.put(Component.SAMPLE, mTextViewSample);
        mComponents.put(Component.IMAGE, mIVImage);

        mSizeChanger.put(Component.WORD, mWordChanger);
        mSizeChanger.put(Component.TRANSCRIPTION, mTranscChanger);
        mSizeChanger.put(Component.SAMPLE, mSampleChanger);
        mSizeChanger.put(Component.IMAGE, null);

        // Each click handler reads its listener field at click time, so listeners set after
        // construction still take effect and a null listener makes the click do nothing.
        _linearLayoutEditButton.setOnClickListener(v -> {
            if(editButtonListener != null) {
                editButtonListener.pressed();
            }
        });
        linearLayoutSay.setOnClickListener(v -> {
            if(sayButtonListener != null) {
                sayButtonListener.pressed(_tag);
            }
        });

        linearLayoutForgotWord.setOnClickListener(v -> {
            if(forgetButtonListener != null) {
                forgetButtonListener.pressed();
            }
        });
        constraintLayoutInner.setOnClickListener(v -> {
            if(_clickListener != null) {
                _clickListener.onClick();
            }
        });

        // With the defaults, the say and forget buttons start INVISIBLE, keeping their space in
        // the layout.
        updateSayButton();
        updateEditButton();
        updateForgetButton();

        // The transcription and sample changers get their own offsets, -15 and -16, while the word
        // changer is built without one.
        mWordChanger = new TextSizeChanger(mTextViewWord);
        mTranscChanger = new TextSizeChanger(mTextViewTransc, -15);
        mSampleChanger = new TextSizeChanger(mTextViewSample, -16);
        // With the initial flags only the word view can be visible and the image is hidden because
        // mBitmap is still null.
        updateControlVisibility();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            arrangeControls();
        }
    }

    public void reArrange() {   // call from outside when necessary update control
        updateControlVisibility();
        arrangeControls();
    }

    public void setCompactMode(boolean compactMode) {
        mCompactMode = compactMode;
    }

    public void setEditButtonListener(IButtonPressed editButtonListener) {
        this.editButtonListener = editButtonListener;
    }

    /**
     * Visibility is refreshed here, but the image height is not; reArrange does both.
     */
    public void setFieldVisualizationType(FieldVisualizationType displayOption) {
        mFieldVisualizationType = displayOption;
        updateControlVisibility();
    }

    public void setForgetButtonListener(IButtonPressed forgetButtonListener) {
        this.forgetButtonListener = forgetButtonListener;
    }

    /**
     * The gender is appended to whatever word text is already shown, as "word", two spaces,
     * gender, one space, so setWord must come first and a second call appends again; word
     * visibility is not updated here.
     */
    public void setGender(CharSequence gender) {
        isGender = !b_2.a.g0(gender);
        if (isGender) {
            mTextViewWord.setText(TextUtils.concat(mTextViewWord.getText(), "  ", gender, " "));
        }
    }

    /**
     * reArrange runs before the load so visibility and image height already reflect the new
     * bitmap; the load skips Glide's memory cache and applies the f_2 and E_2(8) transform.
     */
    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        reArrange();
        ((k_2) ((k_2) ((k_2) com.bumptech.glide.c_2.C(getContext())
                .load(mBitmap)
                .diskCacheStrategy(a_2.b))
                .skipMemoryCache(true))
                .transform(new f_2(new E_2(8))))
                .into(new c_2() {

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    // The untyped callback casts the resource to Drawable and delegates to the
                    // typed overload below.
                    @Override
                    public void onResourceReady(Object resource, o1.b_2 transition) {
                        onResourceReady((Drawable) resource, transition);
                    }

                    public void onResourceReady(Drawable resource, o1.b_2 transition) {
                        // A load that finishes after a newer setImage call is not shown.
                        if (bitmap == mBitmap) {
                            mIVImage.setImageDrawable(resource);
                        }
                    }
                });
    }

    @Override
    public void setModifierSP(int value) {
        mWordChanger.setModifierSP(value);
        mTranscChanger.setModifierSP(value);
        mSampleChanger.setModifierSP(value);
    }

    public void setOnSimpleClickListener(OnSimpleClickListener clickListener) {
        _clickListener = clickListener;
    }

    /**
     * When b_2.a.g0 returns true for the sample, the old text is left in place but isSample
     * becomes false, so the sample view is hidden.
     */
    public void setSample(CharSequence sample, e_2 language) {
        isSample = !b_2.a.g0(sample);
        if (isSample) {
            // The sample is formatted for the given language before display.
            final String formattedSample = t_2.b.a().c(sample, language);
            mTextViewSample.setText(formattedSample);
        }
        updateControlVisibility();
    }

    public void setSayButtonListener(IButtonSayPressed sayButtonListener) {
        this.sayButtonListener = sayButtonListener;
    }

    @Override
    public void setTag(Object tag) {
        _tag = tag;
    }

    /**
     * For example "abc" is shown as "[abc]"; the word is then bottom-aligned so it sits above the
     * transcription, and since setWord resets the gravity to CENTER, setTransc must follow
     * setWord.
     */
    public void setTransc(CharSequence transcription) {  // sets a value of transcription to 'mTextViewTransc'
        isTranscription = !b_2.a.g0(transcription);
        if (isTranscription) {
            mTextViewTransc.setText("[" + transcription + "]");
            mTextViewWord.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        } else {
            mTextViewWord.setGravity(Gravity.CENTER);
        }
        updateControlVisibility();
    }

    /**
     * All fields are first reset with b_2.a.J(), ENG as the sample language and a null image, so
     * fields missing from values do not keep the previous entry's content.
     */
    public void setValues(AnimationObject.Values values) {
        setWord(b_2.a.J());
        setTransc(b_2.a.J());
        setSample(b_2.a.J(), p_2.ENG);
        setGender(b_2.a.J());
        setImage(null);

        // setGender appends to the current word text, so gender only lands after the word when
        // WORD is visited before GENDER in this key set.
        for (AnimationObject.Field field : values.mTexts.keySet()) {
            if (field == AnimationObject.Field.WORD) {
                setWord(values.mTexts.get(field));
            }
            if (field == AnimationObject.Field.GENDER) {
                setGender(values.mTexts.get(field));
            } else if (field == AnimationObject.Field.TRANSCRIPTION) {
                setTransc(values.mTexts.get(field));
            } else if (field == AnimationObject.Field.SAMPLE) {
                setSample(values.mTexts.get(field), values.mLanguageType);
            }
        }

        // A missing image leaves the null set during the reset, which hides the image view.
        if (values.mImage != null) {
            setImage(values.mImage);
        }
    }

    /**
     * Gravity is reset to CENTER here, undoing the bottom alignment from setTransc.
     */
    public void setWord(CharSequence word) {
        mTextViewWord.setText(word);
        mTextViewWord.setGravity(Gravity.CENTER);
        isWord = !b_2.a.g0(word);
        updateControlVisibility();
    }

    /**
     * _showEditButton is not changed here, so a later updateEditButton call restores the attribute
     * value.
     */
    public void showEditButton(boolean b) {
        _linearLayoutEditButton.setVisibility(b?LinearLayout.VISIBLE:LinearLayout.GONE);
    }

    public void showForgetButton(boolean show) {
        showForgetButton = show;
        updateForgetButton();
    }

    public void showSayButton(boolean show){
        showSayButton = show;
        updateSayButton();
    }

    /**
     * Defaults are applied first and the mode branches override them; for example TEXT_IMAGE in
     * compact mode with no bitmap and a sample hides the sample, then the branch near the end
     * shows it again, while IMAGE with a bitmap shows only the image.
     */
    protected void updateControlVisibility() {
        mIVImage.setVisibility(mBitmap != null ? View.VISIBLE : View.GONE);
        mTextViewWord.setVisibility(isWord ? View.VISIBLE : View.GONE);
        mTextViewTransc.setVisibility((!mCompactMode && isTranscription) ? View.VISIBLE : View.GONE);
        mTextViewSample.setVisibility((!mCompactMode && isSample) ? View.VISIBLE : View.GONE);
        if (mFieldVisualizationType.equals(FieldVisualizationType.TEXT)) {
            mIVImage.setVisibility(View.GONE);
            mTextViewWord.setVisibility(isWord ? View.VISIBLE : View.GONE);
            mTextViewTransc.setVisibility(isTranscription ? View.VISIBLE : View.GONE);
            mTextViewSample.setVisibility(isSample ? View.VISIBLE : View.GONE);
        } else if (mFieldVisualizationType.equals(FieldVisualizationType.IMAGE)) {
            if (mBitmap != null) {
                mTextViewWord.setVisibility(View.GONE);
                mTextViewTransc.setVisibility(View.GONE);
                mTextViewSample.setVisibility(View.GONE);
                mIVImage.setVisibility(View.VISIBLE);
            } else {
                mTextViewWord.setVisibility(isWord ? View.VISIBLE : View.GONE);
                mTextViewTransc.setVisibility(isTranscription ? View.VISIBLE : View.GONE);
                mTextViewSample.setVisibility(isSample ? View.VISIBLE : View.GONE);
                mIVImage.setVisibility(View.GONE);
            }
        } else if (mFieldVisualizationType.equals(FieldVisualizationType.TEXT_IMAGE)) {
            if (mBitmap == null) {
                mTextViewSample.setVisibility(isSample ? View.VISIBLE : View.GONE);
            }
        }
        // The word and transcription wrapper is hidden only when both of its texts are GONE, so it
        // takes no space then.
        if(mTextViewWord.getVisibility() == View.GONE &&
                mTextViewTransc.getVisibility() == View.GONE) {
            _constraintLayoutWordTranscription.setVisibility(View.GONE);
        } else {
            _constraintLayoutWordTranscription.setVisibility(View.VISIBLE);
        }
    }

    protected void updateEditButton() {
        _linearLayoutEditButton.setVisibility(_showEditButton?LinearLayout.VISIBLE:LinearLayout.GONE);
    }

    protected void updateForgetButton() {
        if (linearLayoutForgotWord != null) {
            // INVISIBLE rather than GONE keeps the button's space, so hiding it does not shift the
            // other views.
            linearLayoutForgotWord.setVisibility(showForgetButton ? LinearLayout.VISIBLE : INVISIBLE);
        }
    }

    /**
     * BOTTOM keeps the layout params from XML, TOP rewrites fields l and i of the params, and any
     * other alignment value changes nothing; only initializeViews calls this.
     */
    protected void updateSayButton() {
        if (linearLayoutSay != null) {
            if(mSayButtonAlignment == Gravity.BOTTOM) {
            } else if(mSayButtonAlignment == Gravity.TOP) {
                ConstraintLayout.b_2 layoutParams = (ConstraintLayout.b_2) linearLayoutSay.getLayoutParams();
                layoutParams.l = -1;
                layoutParams.i = 0;
                linearLayoutSay.setLayoutParams(layoutParams);
            }
            linearLayoutSay.setVisibility(showSayButton ? LinearLayout.VISIBLE : INVISIBLE);
        }
    }
}
