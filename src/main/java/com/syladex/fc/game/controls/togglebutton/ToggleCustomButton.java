/*
 * A checkable compound view that inflates a layout with an image and a text view inside a relative
 * layout, toggles on click and positions both children by hand. Setters for text, image and
 * visualization type update child visibility and set mUpdated; the next onLayout then calls
 * arrangeControls. That step takes the parent region from the relative layout's size with 5dp
 * padding, lets calculateSizes fill the image and text regions, and has showImage and showText
 * apply them as layout params and x/y positions. The region and padding fields are scratch state
 * reused on every pass.
 */
package com.syladex.fc.game.controls.togglebutton;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.game.controls.common.FieldVisualizationType;
import com.syladex.fc.game.controls.common.LxPadding;
import com.syladex.fc.game.controls.common.LxRegion;
import com.syladex.fc.main.GlideApp;
import com.syladex.fc.util.Helper;
import com.syladex.fc.util.RoundedCornersTransformation;

public class ToggleCustomButton extends LinearLayout implements Checkable {
    /**
     * Merged into the drawable state while checked so state-list drawables can show the checked
     * look.
     */
    private static final int[] mCheckedStateSet = { android.R.attr.state_checked };

    protected boolean mChecked;
    protected ToggleCustomButton mSelf;
    protected OnCheckedChangeListener mListener;
    protected RelativeLayout mRelativeLayoutMain;
    protected TextView mTextView;
    protected ImageView mImageView;
    protected Bitmap mBitmap;
    protected FieldVisualizationType mFieldVisualizationType;
    /**
     * True when content or visibility changed since the last arrangement; onLayout rearranges when
     * it is set or the bounds changed.
     */
    protected boolean mUpdated;
    LxRegion parentRegion;
    LxPadding parentPadding;

    /**
     * The original image fields hold the space offered to the image; the final fields hold the
     * computed image size and the text box.
     */
    LxRegion originalImageRegion;
    LxPadding originalImagePadding;
    LxRegion finalImageRegion;
    LxPadding finalImagePadding;

    LxRegion finalTextRegion;


    public interface OnCheckedChangeListener{
        void onCheckedChanged(ToggleCustomButton buttonView, boolean isChecked);
    }

    public ToggleCustomButton(Context context) {
        super(context);
        mChecked = false;

        mFieldVisualizationType = FieldVisualizationType.TEXT_IMAGE;
        mUpdated = true;

        parentRegion = new LxRegion();
        parentPadding = new LxPadding();

        originalImageRegion = new LxRegion();
        originalImagePadding = new LxPadding();
        finalImageRegion = new LxRegion();
        finalImagePadding = new LxPadding();
        finalTextRegion = new LxRegion();

        // mFieldVisualizationType must be assigned before this call, because
        // updateControlVisibility compares it with equals.
        initializeViews(context);
    }

    public ToggleCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mChecked = false;
        mFieldVisualizationType = FieldVisualizationType.TEXT_IMAGE;
        mUpdated = true;

        parentRegion = new LxRegion();
        parentPadding = new LxPadding();

        originalImageRegion = new LxRegion();
        originalImagePadding = new LxPadding();
        finalImageRegion = new LxRegion();
        finalImagePadding = new LxPadding();
        finalTextRegion = new LxRegion();

        initializeViews(context);
    }

    public ToggleCustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mChecked = false;
        mFieldVisualizationType = FieldVisualizationType.TEXT_IMAGE;
        mUpdated = true;

        parentRegion = new LxRegion();
        parentPadding = new LxPadding();

        originalImageRegion = new LxRegion();
        originalImagePadding = new LxPadding();
        finalImageRegion = new LxRegion();
        finalImagePadding = new LxPadding();
        finalTextRegion = new LxRegion();

        initializeViews(context);
    }

    /**
     * Reads the relative layout's current size, so the result is only meaningful once it has been
     * laid out.
     */
    protected void arrangeControls() {
        int parentHeight = mRelativeLayoutMain.getHeight();
        int parentLength = mRelativeLayoutMain.getWidth();
        parentPadding.set(Helper.dpToPx(5),Helper.dpToPx(5),Helper.dpToPx(5),Helper.dpToPx(5));
        parentRegion.setBegin(0,0);
        parentRegion.setEnd(parentLength, parentHeight);

        calculateSizes();

        // The image view is sized and placed only when a bitmap exists; text is always placed.
        if(mBitmap != null){
            showImage();
        }
        showText();

    }

    protected void calculateSizes(){
        // Cleared first so an image column left over from an earlier bitmap or mode does not shift
        // the text.
        originalImageRegion.clear();
        finalImageRegion.clear();
        originalImagePadding.clear();
        finalImagePadding.clear();

        if(mFieldVisualizationType.equals(FieldVisualizationType.TEXT_IMAGE)){
            if(mBitmap != null) {
                originalImageRegion.copy(parentRegion);
                // In text-and-image mode the image gets the left part of the width, e.g. a 230px
                // parent gives a 100px image column, and the text takes the rest.
                originalImageRegion.setWidth((int) (originalImageRegion.getWidth() / 2.3f));
                originalImagePadding.copy(parentPadding);
                // Only the right padding is carried over; calculateSizesForText uses it to trim
                // the image column before placing the text.
                finalImagePadding.setRight(parentPadding.getRight());

                calculateSizesForImage();
                calculateSizesForText();
            }
            else{
                calculateSizesForText();
            }
        } else if(mFieldVisualizationType.equals(FieldVisualizationType.IMAGE)){
            // In image mode with a bitmap, the image may use the whole parent region.
            if(mBitmap != null) {
                originalImageRegion.copy(parentRegion);
                originalImagePadding.copy(parentPadding);
                calculateSizesForImage();
            } else {
                calculateSizesForText();
            }
        } else {
            calculateSizesForText();
        }
    }

    /**
     * Divides the padded image area into extra padding: top and bottom are the height divided by 5
     * with text or 8 without, e.g. 80px gives 16px or 10px, and right is one fifteenth of the
     * parent width. finalImageRegion keeps the position before this extra padding, while its size
     * is overwritten below.
     */
    protected void calculateSizesForImage(){
        LxRegion imageRegionWithPadding = originalImageRegion.subPadding(originalImagePadding);

        LxPadding newPadding = new LxPadding();

        // divisor of the image height used for the top and bottom padding
        int topBottomPadding = (mFieldVisualizationType.equals(FieldVisualizationType.TEXT_IMAGE)) ? 5:8;
        int oneSide = parentRegion.getWidth()/15;
        newPadding.setTop(imageRegionWithPadding.getHeight()/topBottomPadding);
        newPadding.setBottom(imageRegionWithPadding.getHeight()/topBottomPadding);
        newPadding.setRight(oneSide);

        finalImageRegion.copy(imageRegionWithPadding);
        imageRegionWithPadding.applySubPadding(newPadding);

        //calculate ratio of width and height
        float widthRatio = (float)mBitmap.getWidth()/imageRegionWithPadding.getWidth();
        float heightRatio = (float)mBitmap.getHeight()/imageRegionWithPadding.getHeight();

        float result;
        if(widthRatio > 1 || heightRatio > 1){
            result = Math.max(widthRatio,heightRatio);
        } else {
            result = Math.max(widthRatio,heightRatio);
        }

        finalImageRegion.setWidth((int)(mBitmap.getWidth()/result));
        finalImageRegion.setHeight((int)(mBitmap.getHeight()/result));
    }

    protected void calculateSizesForText(){
        // When an image column exists it is first trimmed by finalImagePadding; the text box
        // starts at its right edge and spans the rest of the parent width at full parent height.
        LxRegion imageRegionWithPadding = (originalImageRegion.getEnd().x>0) ? originalImageRegion.subPadding(finalImagePadding):originalImageRegion;

        finalTextRegion.setBegin(imageRegionWithPadding.getEnd().x, parentRegion.getBegin().y);
        finalTextRegion.setWidth(parentRegion.getWidth()-imageRegionWithPadding.getWidth());
        finalTextRegion.setHeight(parentRegion.getHeight());

        // The extra 5dp gap between image and text applies only when an image column exists.
        if(originalImageRegion.getEnd().x > 0) {
            finalTextRegion.setWidth(finalTextRegion.getWidth()-Helper.dpToPx(5));
        }
    }

    public void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_field, this);
        mSelf = this;
        mRelativeLayoutMain = (RelativeLayout) findViewById(R.id.RelativeLayoutMain);
        mImageView = (ImageView) findViewById(R.id.ImageViewField);
        mTextView = (TextView) findViewById(R.id.TextViewField);
        mImageView.setVisibility(View.GONE);
        // Clicks are taken on the inner relative layout; the state is toggled first, so the text
        // selection and the listener both see the new value.
        mRelativeLayoutMain.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleCustomButton.this.toggle();
                if(ToggleCustomButton.this.mTextView != null){
                    //synchronize active state of text field
                    ToggleCustomButton.this.mTextView.setSelected(ToggleCustomButton.this.isChecked());
                }
                if(mListener != null)
                    mListener.onCheckedChanged(mSelf, ToggleCustomButton.this.isChecked());
            }
        });
        // mBitmap is still null during construction, so this hides the image view and shows the
        // text.
        updateControlVisibility();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so the checked state can be merged without growing the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, mCheckedStateSet);
        }
        return drawableState;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Clearing the flag matters because arrangeControls sets new layout params on the
        // children, which requests another layout; without it every pass would rearrange again.
        if(mUpdated || changed) {
            arrangeControls();
            mUpdated = false;
        }
    }

    /**
     * Recomputes at once from the current size instead of waiting for the next layout pass.
     */
    public void reArrange() {
        updateControlVisibility();
        arrangeControls();
    }

    /**
     * Changes the text color and drawable state but does not call the listener; only a click
     * notifies it.
     */
    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;

        int newTextColor = ContextCompat.getColor(getContext(), R.color.colorCheckedText);
        int defaultTextColor = Helper.getAttrColor(getContext(), R.attr.colorNormalButton);

        mTextView.setTextColor((checked) ? newTextColor : defaultTextColor);

        refreshDrawableState();
    }

    public void setFieldVisualizationType(FieldVisualizationType val){
        mFieldVisualizationType = val;
        updateControlVisibility();
    }

    /**
     * A null bitmap hides the image view; mUpdated makes the next layout resize and reposition it.
     */
    public void setImage(Bitmap val){
        mBitmap = val;
        GlideApp.with(getContext()).load(mBitmap).transforms(new RoundedCornersTransformation()).into(mImageView);
        updateControlVisibility();
        mUpdated = true;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public void setText(String val){
        mTextView.setText(val);
        updateControlVisibility();
        mUpdated = true;
    }

    protected void showImage(){
        // Skipped when the visualization type hid the image, so a bitmap in text mode is never
        // loaded here.
        if(mImageView.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(finalImageRegion.getWidth(), finalImageRegion.getHeight());
            mImageView.setLayoutParams(lp);

            // Centers the scaled image inside the column it was offered.
            LxRegion centralImageRegion = originalImageRegion.centrize(finalImageRegion);
            mImageView.setX(centralImageRegion.getBegin().x);
            mImageView.setY(centralImageRegion.getBegin().y);

            GlideApp.with(getContext()).load(mBitmap).transforms(new RoundedCornersTransformation()).into(mImageView);
        }
    }

    protected void showText(){
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(finalTextRegion.getWidth(), finalTextRegion.getHeight());
        mTextView.setLayoutParams(lp);
        mTextView.setX(finalTextRegion.getBegin().x);
        mTextView.setY(finalTextRegion.getBegin().y);
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    /**
     * By default the image shows only with a bitmap and the text always shows; text mode hides the
     * image, and image mode shows only the image, falling back to text when there is no bitmap.
     */
    protected void updateControlVisibility(){

        mImageView.setVisibility((mBitmap != null) ? View.VISIBLE: View.GONE);
        mTextView.setVisibility(View.VISIBLE);

        if(mFieldVisualizationType.equals(FieldVisualizationType.TEXT)){
            mImageView.setVisibility(View.GONE);
            mTextView.setVisibility(View.VISIBLE);
        } else if(mFieldVisualizationType.equals(FieldVisualizationType.IMAGE)){
            if(mBitmap != null) {
                mImageView.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.GONE);
            }else {
                mImageView.setVisibility(View.GONE);
                mTextView.setVisibility(View.VISIBLE);
            }
        }

        mUpdated = true;
    }
}
