/*
 * A compound view that shows a word, its transcription, a usage sample and an image, and places
 * them by hand inside an inner RelativeLayout. The setters store content and flags, then call
 * updateControlVisibility, which picks what is shown and sets mUpdated. The next onLayout sees
 * that flag, or a changed frame, and runs arrangeControls. That method computes paddings, image
 * size and text offsets into shared fields that the show methods then apply with setX, setY and
 * layout params. Font sizes go through three TextSizeChanger objects, and a say button forwards
 * clicks to an optional listener.
 */
package com.syladex.fc.game.controls.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.game.controls.common.FieldVisualizationType;
import com.syladex.fc.game.interfaces.IButtonPressed;
import com.syladex.fc.game.view.TextSizeChanger;
import com.syladex.fc.main.GlideApp;
import com.syladex.fc.util.Helper;
import com.syladex.fc.util.RoundedCornersTransformation;

import java.util.EnumMap;
import java.util.Map;

public class ChangeTextSizeTextView extends LinearLayout {

    private ImageView ivSay;
    /**
     * Starts true so the first layout pass always arranges the children; every content setter and
     * changeFontSize set it again.
     */
    protected boolean mUpdated = true;

    protected ImageView mIVImage;

    protected RelativeLayout mRelativeLayoutMain;

    protected TextView mTextViewWord;
    protected TextView mTextViewTransc;
    protected TextView mTextViewSample;

    private TextSizeChanger mWordChanger;
    private TextSizeChanger mTranscChanger;
    private TextSizeChanger mSampleChanger;

    /**
     * Chooses the layout: TEXT hides the image, IMAGE with a bitmap hides all text, and other
     * values such as this default show both.
     */
    protected FieldVisualizationType mFieldVisualizationType = FieldVisualizationType.TEXT_IMAGE;
    protected Bitmap mBitmap;
    protected boolean mCompactMode = false;

    /**
     * Each flag records whether the last value given to its setter was non-empty;
     * updateControlVisibility turns them into visibility.
     */
    private boolean isWord = true;
    private boolean isTrascription = true;
    private boolean isSample = true;

    private enum Component {
        WORD, TRANSCRIPTION, SAMPLE, IMAGE
    }

    /**
     * Maps each part to its view so size and visibility checks can be written once per Component.
     */
    private Map<Component, View> mComponents = new EnumMap<>(Component.class);
    private Map<Component, TextSizeChanger> mSizeChanger = new EnumMap<>(Component.class);
    private int mModifier = 2;
    private Boolean showSayButton = false;
    private IButtonPressed sayButtonListener = null;

    /**
     * These fields are recalculated on every arrangeControls pass and handed from
     * calculateImageSizes to calculateTextSizes, showText and showImage; they are only meaningful
     * right after a pass.
     */
    private int paddingTop = 0;
    private int paddingBottom = 0;
    private int paddingRight = 0;
    private int paddingLeft = 0;

    private int realHeight = 0;
    private int realWidth = 0;

    private int imageHeight = 0;
    private int imageWidth = 0;
    private int imagePosX = 0;
    private int imagePosY = 0;

    private int spaceForImage = 0;

    private int yForSample = 0;
    private int yForWord = 0;

    private int height = 0;
    private int width = 0;

    public ChangeTextSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    public ChangeTextSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public ChangeTextSizeTextView(Context context) {
        super(context);
        initializeViews(context);
    }

    /**
     * arrangeControls()- if there is image to show, calculate the size of image
     * and controls (and show it) else calculate the size for controls and show
     * it
     */
    private void arrangeControls() {
        // Reads the inner layout's current size, so this is only useful after it has been laid
        // out; at zero size the text branch below does nothing.
        height = mRelativeLayoutMain.getHeight();
        width = mRelativeLayoutMain.getWidth();
        paddingTop = getVerticalPadding();
        paddingBottom = paddingTop;
        paddingRight = 0;
        paddingLeft = 0;
        realHeight = height - paddingBottom - paddingTop;
        realWidth = width - paddingLeft - paddingRight;
        imageHeight = 0;
        imageWidth = 0;
        spaceForImage = 0;
        yForSample = 0;
        yForWord = 0;
        // Image-only mode gets horizontal padding and places only the picture; realWidth was taken
        // before that padding was set, so it equals the full width here.
        if (mFieldVisualizationType.equals(FieldVisualizationType.IMAGE) && mBitmap != null) {
            paddingRight = getHorizontalPadding();
            paddingLeft = paddingRight;
            calculateImageSizes();
            showImage();
        } else {
            // A zero-sized layout would give negative areas, so text placement waits for a later
            // pass with real dimensions.
            if (height > 0 && width > 0) {
                paddingTop = getVerticalPadding();
                paddingBottom = paddingTop;
                paddingRight = 0;
                paddingLeft = 0;
                realHeight = height - paddingBottom - paddingTop;
                realWidth = width - paddingLeft - paddingRight;
                imageHeight = 0;
                imageWidth = 0;
                spaceForImage = 0;
                yForSample = 0;
                yForWord = 0;
                // Image sizing must run first because calculateTextSizes places text below the
                // spaceForImage it leaves.
                calculateImageSizes();
                calculateTextSizes();
                showText();
                showImage();
            }
        }
    }

    private void calculateImageSizes() {
        int imageMaxWidth = 0;
        if (mBitmap != null) {
            imageMaxWidth = realWidth;
            // In text modes both paddings are zero, so any positive width caps the image at half
            // the width. In image mode, with width 800 and padding 16, 800 > 64 gives a cap of
            // 400.
            if (realWidth > ((paddingLeft + paddingRight) * 2)) {
                imageMaxWidth = (int) (realWidth * 0.5f);
            }
            if (mFieldVisualizationType.equals(FieldVisualizationType.IMAGE)) {
                // Под картинку отведем 60% высоты минус отступы
                spaceForImage = (int) (realHeight * 0.6f) - (paddingBottom + paddingTop) * 2;
                // The bitmap's aspect ratio is kept: a 200x100 bitmap gives ratio 2.
                float ratio = (float) mBitmap.getWidth() / (float) mBitmap.getHeight();
                imageHeight = spaceForImage;
                imageWidth = (int) (imageHeight * ratio);
                // Height is fitted first and width is clamped afterwards. Example: realHeight 960
                // and paddings 20 give spaceForImage 576 - 80 = 496, so width 992; the cap of 400
                // then makes it 400x200, centred at x (800-400)/2+16 = 216.
                if (imageWidth > imageMaxWidth) {
                    imageWidth = imageMaxWidth;
                    imageHeight = (int) ((float) imageWidth / ratio);
                }
                imagePosX = (realWidth - imageWidth) / 2;
                imagePosY = (realHeight - imageHeight) / 2;
                imagePosX += paddingLeft;
                imagePosY += paddingTop;
            } else {
                // spaceForImage stays 0 when no image is visible, and the text offsets below rely
                // on that.
                if (isComponenVisible(Component.IMAGE)) {
                    // Под картинку отведем сколько вместится, а много места -
                    // под все остальное
                    if (mCompactMode) {
                        spaceForImage = (int) (realHeight * 0.5f);
                        if (isComponenVisible(Component.SAMPLE)) {
                            spaceForImage = (int) (realHeight * 0.4f);
                        }
                    } else {
                        spaceForImage = (int) (realHeight * 0.5f);
                        if (isComponenVisible(Component.SAMPLE)) {
                            spaceForImage = (int) (realHeight * 0.45f);
                        }
                    }
                    float ratio = (float) mBitmap.getWidth() / (float) mBitmap.getHeight();
                    imageHeight = spaceForImage;
                    imageWidth = (int) (imageHeight * ratio);
                    if (imageWidth > imageMaxWidth) {
                        imageWidth = imageMaxWidth;
                        imageHeight = (int) ((float) imageWidth / ratio);
                    }
                    imagePosX = (realWidth - imageWidth) / 2;
                    imagePosY = (spaceForImage - imageHeight) / 2;
                    // The image is pushed down by at least k top paddings. Example with k 3 and
                    // padding 20: a centred offset of 90 exceeds 60, so it becomes 150, then 170
                    // after the top padding.
                    int k = (mCompactMode) ? 2 : 3;
                    if (imagePosY > paddingTop * k) {
                        imagePosY = imagePosY + k * paddingTop;
                    } else {
                        imagePosY = k * paddingTop;
                    }
                    imagePosX += paddingLeft;
                    imagePosY += paddingTop;

                }
            }
        }
    }

    private void calculateTextSizes() {
        // h is the word plus transcription block height; hidden or empty parts count as 0.
        int h = 0;
        h = getComponenHeight(Component.WORD);
        h += getComponenHeight(Component.TRANSCRIPTION);
        // realHeight is reused here as the height left below the image, replacing the value from
        // arrangeControls.
        realHeight = height - spaceForImage - Helper.dpToPx(10);
        yForSample = height - paddingBottom - getComponenHeight(Component.SAMPLE);
        yForWord = 0;
        if (isComponenVisible(Component.SAMPLE)) {
            // The sample is centred in the bottom third when it fits. Example: realHeight 500
            // gives a third of 166, and a sample 60 high with height 1000 and padding 20 gets y
            // 1000-20-166+53 = 867.
            if ((realHeight / 3) > getComponenHeight(Component.SAMPLE)) {
                yForSample = height - paddingBottom - (realHeight / 3);
                int sz = (realHeight / 3) - getComponenHeight(Component.SAMPLE);
                sz = sz / 2;
                yForSample += sz;
            }
        }
        // Определим для слова
        if (isComponenVisible(Component.SAMPLE)) {
            // The word block is centred between the image and the sample, or starts right under
            // the image when it does not fit.
            int sz = (yForSample - spaceForImage);
            sz += Helper.dpToPx(5);
            if (h < sz) {
                // В этом случае разместим слово в центре выделенного участка
                if (isComponenVisible(Component.IMAGE)) {
                    yForWord = spaceForImage + sz / 2 - h / 2;
                } else {
                    // Without an image spaceForImage is 0, so the block is centred from the top of
                    // the area.
                    yForWord = (sz / 2 - h / 2);
                }
            } else {
                yForWord = spaceForImage;
            }
        } else {
            if (h < realHeight) {
                // В этом случае разместим слово в центре выделенного участка
                yForWord = spaceForImage + (realHeight / 2 - h / 2);
                yForWord += Helper.dpToPx(5);
            } else {
                yForWord = spaceForImage;
                yForWord += Helper.dpToPx(5);
            }
        }
    }

    /**
     * Passes the same value to all three changers and only marks a re-arrange; the positions
     * change on the next onLayout.
     */
    public void changeFontSize(int diffValue) {
        mModifier = diffValue;
        mWordChanger.changeFontSize(this.mModifier);
        mTranscChanger.changeFontSize(this.mModifier);
        mSampleChanger.changeFontSize(this.mModifier);
        mUpdated = true;
    }

    /**
     * getComponenHeight(Component cmpnt)
     *
     * @return высоту компоненцы
     */
    private int getComponenHeight(Component cmpnt) {
        // Hidden parts and TextViews with empty text count as zero height, so callers can add
        // heights without their own visibility checks.
        int h = 0;
        if (isComponenVisible(cmpnt)) {
            h = mComponents.get(cmpnt).getHeight();

        }
        return h;
    }

    /**
     * getHorizontalPadding()
     *
     * @return колчество пробела по-горизонтали
     */
    private int getHorizontalPadding() {
        // About 2% of the width, with a floor of 3 dp; width 1000 gives 20, while width 100 gives
        // 2 and is raised to 3 dp.
        int p = (int) (width / 50.0f);
        if (p < Helper.dpToPx(3)) {
            p = Helper.dpToPx(3);
        }
        return p;
    }

    /**
     * getVerticalPadding()
     *
     * @return количество пробела по-вертикали
     */
    private int getVerticalPadding() {
        // Same rule on the height, so both top and bottom padding scale with the view.
        int p = (int) (height / 50.0f);
        if (p < Helper.dpToPx(3)) {
            p = Helper.dpToPx(3);
        }
        return p;
    }

    public void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view, so the findViewById calls below locate its
        // children.
        inflater.inflate(R.layout.change_text_size_edit_text, this);
        mRelativeLayoutMain = (RelativeLayout) findViewById(R.id.relativeLayoutEx);
        mIVImage = (ImageView) findViewById(R.id.imageView);
        mTextViewWord = (TextView) findViewById(R.id.field);
        mTextViewTransc = (TextView) findViewById(R.id.transc);
        ivSay = (ImageView) findViewById(R.id.sayButton);
        mTextViewSample = (TextView) findViewById(R.id.sample);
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
        // Clicks are dropped while no listener is set, and a listener set later is picked up
        // without re-registering.
        ivSay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sayButtonListener != null) {
                    sayButtonListener.pressed();
                }
            }
        });
        // showSayButton starts false, so the button begins INVISIBLE.
        updateSayButton();
        mWordChanger = new TextSizeChanger(mTextViewWord);
        mTranscChanger = new TextSizeChanger(mTextViewTransc, -15);
        mSampleChanger = new TextSizeChanger(mTextViewSample, -16);
        updateControlVisibility();
        mUpdated = true;
    }

    /**
     * isComponenVisible(Component cmpnt)
     *
     * @return размещен ли компонент
     */
    private boolean isComponenVisible(Component cmpnt) {
        // A TextView counts as placed only when it is VISIBLE and its text is non-empty; other
        // views need only be VISIBLE.
        boolean ret = false;
        View v = mComponents.get(cmpnt);
        if (v != null && v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                if (!Helper.isEmpty(((TextView) v).getText())) {
                    ret = true;
                }
            } else {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // super runs first so the inner layout has its new size before arrangeControls reads it.
        super.onLayout(changed, l, t, r, b);
        if (mUpdated || changed) {
            arrangeControls();
            mUpdated = false;
        }
    }

    public void reArrange(){
        // Applies the current flags and positions at once instead of waiting for onLayout.
        updateControlVisibility();
        arrangeControls();
    }

    public void setCompactMode(boolean compactMode) {
        // Only stores the flag; it affects visibility at the next updateControlVisibility call and
        // sizing at the next arrangeControls.
        this.mCompactMode = compactMode;
    }

    public void setFieldVisualizationType(FieldVisualizationType type) {
        this.mFieldVisualizationType = type;
        updateControlVisibility();
    }

    public void setImage(Bitmap bitmap) {
        this.mBitmap = bitmap;
        // The view shows Glide's rounded-corner rendering, while mBitmap is kept for the size
        // ratio and the visibility rules.
        GlideApp.with(this.getContext()).load(this.mBitmap).transforms(new RoundedCornersTransformation()).into(mIVImage);
        updateControlVisibility();
        mUpdated = true;
    }

    public void setModifierSP(int sz) {
        mWordChanger.setModifierSP(sz);
        mTranscChanger.setModifierSP(sz);
        mSampleChanger.setModifierSP(sz);
    }

    /**
     * setSample(String sample) - устанавливаем пример использования слова
     */
    public void setSample(String sample) {
        // An empty sample leaves the old text in the view, and the flag alone hides it. A
        // non-empty sample is wrapped in opening and closing quote marks.
        isSample = !Helper.isEmpty(sample);
        if (isSample) {
            sample = "\u201C" + sample + "\u201e";
            mTextViewSample.setText(sample);
        }
        updateControlVisibility();
        mUpdated = true;
    }

    public void setSayButtonListener(final IButtonPressed listener) {
        this.sayButtonListener = listener;
    }

    public void setText(String text) {
        mTextViewWord.setText(text);
        mTextViewWord.setGravity(Gravity.CENTER);
        isWord = !Helper.isEmpty(text);
        updateControlVisibility();
        mUpdated = true;
    }

    public void setTransc(String transc) {
        isTrascription = !Helper.isEmpty(transc);
        // When a transcription is present, the word is aligned to its bottom edge so it sits right
        // above the transcription that showText places beneath it.
        if (isTrascription) {
            transc = "[" + transc + "]";
            mTextViewTransc.setText(transc);
            mTextViewWord.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        } else {
            mTextViewWord.setGravity(Gravity.CENTER);
        }
        updateControlVisibility();
        mUpdated = true;
    }

    private void showImage() {
        // Applies the computed size and offsets; with no visible image or no bitmap the ImageView
        // keeps its last values.
        if (isComponenVisible(Component.IMAGE) && mBitmap != null) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
            mIVImage.setLayoutParams(p);
            mIVImage.setX(imagePosX);
            mIVImage.setY(imagePosY);
        }
    }

    public void showSayButton(boolean show) {
        showSayButton = show;
        updateSayButton();
    }

    private void showText() {
        View v;
        int textWidth = 0;
        // Each visible text part is centred horizontally on realWidth using its current measured
        // width.
        if (isComponenVisible(Component.SAMPLE)) {
            v = mComponents.get(Component.SAMPLE);
            textWidth = v.getWidth();
            v.setY(yForSample);
            v.setX(realWidth / 2 - textWidth / 2);
        }
        if (isComponenVisible(Component.WORD)) {
            v = mComponents.get(Component.WORD);
            textWidth = v.getWidth();
            v.setY(yForWord);
            v.setX(realWidth / 2 - textWidth / 2);
        }
        if (isComponenVisible(Component.TRANSCRIPTION)) {
            v = mComponents.get(Component.TRANSCRIPTION);
            textWidth = v.getWidth();
            // The transcription is stacked directly under the word, so both move together with
            // yForWord.
            v.setY(yForWord + getComponenHeight(Component.WORD));
            v.setX(realWidth / 2 - textWidth / 2);
        }
    }

    protected void updateControlVisibility() {
        // These are the base rules: compact mode hides the transcription and sample. The TEXT and
        // IMAGE blocks below override them.
        mIVImage.setVisibility(mBitmap != null ? View.VISIBLE : View.GONE);
        mTextViewWord.setVisibility(isWord ? View.VISIBLE : View.GONE);
        mTextViewTransc.setVisibility(mCompactMode || !isTrascription ? View.GONE : View.VISIBLE);
        mTextViewSample.setVisibility(mCompactMode || !isSample ? View.GONE : View.VISIBLE);

        if (mFieldVisualizationType.equals(FieldVisualizationType.TEXT)) {
            mIVImage.setVisibility(View.GONE);
            mTextViewWord.setVisibility(isWord ? View.VISIBLE : View.GONE);
            // TEXT mode ignores compact mode and always hides the image.
            mTextViewTransc.setVisibility(isTrascription ? View.VISIBLE : View.GONE);
            mTextViewSample.setVisibility(!isSample ? View.GONE : View.VISIBLE);
        }

        if (mFieldVisualizationType.equals(FieldVisualizationType.IMAGE)) {
            // IMAGE mode without a bitmap falls back to the text layout, so the field still shows
            // something.
            if (mBitmap != null) {
                mTextViewWord.setVisibility(View.GONE);
                mTextViewTransc.setVisibility(View.GONE);
                mTextViewSample.setVisibility(View.GONE);
                mIVImage.setVisibility(View.VISIBLE);
            } else {
                mTextViewWord.setVisibility(isWord ? View.VISIBLE : View.GONE);
                mTextViewTransc.setVisibility(isTrascription ? View.VISIBLE : View.GONE);
                mTextViewSample.setVisibility(!isSample ? View.GONE : View.VISIBLE);
                mIVImage.setVisibility(View.GONE);
            }
        }
        mUpdated = true;
    }

    protected void updateSayButton() {
        // INVISIBLE rather than GONE keeps the button's space, so hiding it does not shift the
        // other children.
        ivSay.setVisibility(showSayButton ? View.VISIBLE : View.INVISIBLE);
    }
}
