/*
 * Wraps one gender's TextView as a toggle pill: a click flips the checked flag, repaints, and then
 * forwards the click to the listener from GenderView. The background is a rounded shape in the
 * gender's colour, with an alpha chosen by checked state and by whether the gender is singular.
 * updateGenderButtons refreshes the fill, the text colour and the label. The valid flag tells
 * whether the owning view offers this gender, and visibility follows it only in EDIT mode.
 */
package com.syladex.fc.editing.genderview;

import U2.ResourceHelper;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.google.common.collect.ImmutableSet;
import com.syladex.fc.R;
import com.syladex.fc.helpers.GenderHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import z2.Gender;

class TextViewStruct {

    /**
     * The four singular genders; all others get fainter fill alphas.
     */
    private static final Set<Gender> singleGenders = ImmutableSet.of(Gender.MASCULINE, Gender.FEMININE, Gender.NEUTER, Gender.COMMON);
    private final Map<Gender, String> _supportedGenders = new HashMap<>();
    private GradientDrawable mShape = null;
    private Context mContext;
    private Gender mGenderType;
    private View.OnClickListener mOnClickListener;
    private TextView mTextView;
    private boolean mChecked;
    private boolean mVisible;
    private boolean mValid;

    /**
     * Starts unchecked and hidden; the label keeps its inflated text until supported genders are
     * set.
     */
    public TextViewStruct(Context context, Gender gender, TextView textView, View.OnClickListener onClickListener) {
        mContext = context;
        mGenderType = gender;
        mOnClickListener = onClickListener;
        mTextView = textView;
        mChecked = false;
        updateGenderButtons();
        mTextView.setOnClickListener(v -> {
            mChecked = !mChecked;
            updateGenderButtons();
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
        });
        setVisible(false);
    }

    /**
     * Repaints in both branches because setChecked may have changed the state without repainting.
     */
    public void applyMode(GenderView.Mode mode) {
        if (mode == GenderView.Mode.EDIT) {
            setVisible(mValid);
            updateGenderButtons();
        } else {
            setVisible(false);
            updateGenderButtons();
        }
    }

    /**
     * Falls back to the theme's disabled text colour when GenderHelper gives no colour for this
     * gender.
     */
    protected int getBackgroundColor() {
        Integer baseColor = GenderHelper.getGenderColor(mContext, mGenderType);
        int alpha = getBackgroundColorAlpha(mGenderType, mChecked);
        if (baseColor == null) {
            baseColor = ResourceHelper.INSTANCE.getThemeColor(mContext, R.attr.colorDisabledText);
        }
        int color = ResourceHelper.INSTANCE.withAlpha(alpha, baseColor);
        return color;
    }

    /**
     * For example, MASCULINE gives 0xFF checked and 0x22 unchecked, while PLURAL gives 0xAA
     * checked and 0x12 unchecked.
     */
    protected int getBackgroundColorAlpha(Gender aGenderType, boolean aChecked) {
        boolean isSingleGender = singleGenders.contains(aGenderType);
        int alphaCheckedValue = isSingleGender ? 0xFF : 0xAA;
        int alphaUncheckedValue = isSingleGender ? 0x22 : 0x12;
        return aChecked ? alphaCheckedValue : alphaUncheckedValue;
    }

    protected int getTextColor() {
        Integer baseColor = GenderHelper.getGenderColor(mContext, mGenderType);
        if (baseColor == null) {
            baseColor = ResourceHelper.INSTANCE.getThemeColor(mContext, R.attr.colorDisabledText);
        }

        // Checked pills draw their text in the theme background colour over the strong fill;
        // unchecked ones use the gender colour at alpha 0xA0.
        int result = mChecked ? ResourceHelper.INSTANCE.getThemeColor(mContext, R.attr.background_color) : ResourceHelper.INSTANCE.withAlpha(0xA0, baseColor);
        return result;
    }

    public TextView getTextView() {
        return mTextView;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public boolean isValid() {
        return mValid;
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Does not repaint; the new state shows after the next applyMode, updateGenderButtons or
     * click.
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public void setSupportedGenders(Map<Gender, String> validGenders) {
        _supportedGenders.clear();
        _supportedGenders.putAll(validGenders);
    }

    public void setValid(boolean valid) {
        mValid = valid;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        mTextView.setVisibility(mVisible ? View.VISIBLE : View.GONE);
    }

    protected void updateGenderButtons() {
        // The shape is created once and afterwards only recoloured.
        if (mShape == null) {
            mShape = new GradientDrawable();
            mShape.setShape(GradientDrawable.RECTANGLE);
            mShape.setCornerRadius(ResourceHelper.INSTANCE.dpToPx(55));
            mShape.setColor(getBackgroundColor());
        } else {
            mShape.setColor(getBackgroundColor());
        }
        mTextView.setBackground(mShape);
        mTextView.setTextColor(getTextColor());
        String localizedString = _supportedGenders.get(mGenderType);
        // Genders without an entry keep their current text.
        if (localizedString != null) {
            mTextView.setText(localizedString);
        }
    }
}
