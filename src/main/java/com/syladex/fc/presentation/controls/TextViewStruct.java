/*
 * Wraps one TextView as a toggleable gender button: a click flips its checked state, restyles the
 * view and then notifies the caller's listener. Colours come from the application's GenderHelper,
 * with the theme's disabled-text colour as the fallback. The alpha depends on the checked flag and
 * on whether the gender is one of four single genders. updateGenderButtons is the only method that
 * writes style and text to the view, so setChecked and setSupportedGenders take effect only when
 * it next runs, through applyMode or a click.
 */
package com.syladex.fc.presentation.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.google.common.collect.ImmutableSet;
import com.syladex.fc.R;
import com.syladex.fc.infrastructure.helpers.languages.GenderHelper;
import com.syladex.fc.presentation.features.app.MainApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.grammar.Gender;
import app.util2.AppUtilsKt;

class TextViewStruct {
    /**
     * Genders in this set get stronger alphas in getBackgroundColorAlpha, and any other gender is
     * drawn fainter.
     */
    private final static Set<Gender> singleGenders = ImmutableSet.of(
            Gender.MASCULINE,
            Gender.FEMININE,
            Gender.NEUTER,
            Gender.COMMON
            );
    /**
     * Only the entry for mGenderType is read; if that entry is missing, the view's text stays as
     * it was.
     */
    private final Map<Gender, String> _supportedGenders = new HashMap<>();

    /**
     * Created on the first updateGenderButtons and reused afterwards, with only its colour
     * changing.
     */
    private GradientDrawable mShape = null;
    private Context mContext;

    private boolean mChecked;
    private boolean mValid;
    private boolean mVisible;
    private Gender mGenderType;
    private TextView mTextView;

    private View.OnClickListener mOnClickListener;

    public TextViewStruct(Context context, Gender type, TextView textView, View.OnClickListener onClickListener) {
        super();
        mContext = context;
        mGenderType = type;
        mOnClickListener = onClickListener;
        mTextView = textView;
        mChecked = false;
        // Styles the view at once, so mContext and mGenderType must already be set; the label map
        // is still empty here, so the text is left alone.
        updateGenderButtons();
        // Type 0 makes ViewClickDispatcher route clicks back to onTextViewClick through
        // dispatchClick.
        mTextView.setOnClickListener(new ViewClickDispatcher(this, 0));
        // Starts hidden; applyMode shows it again only in edit mode and after setValid(true).
        setVisible(false);
    }

    private void onTextViewClick(View view) {
        // The state is flipped and restyled before the outer listener runs, so that listener
        // already sees the new isChecked value.
        mChecked = !mChecked;
        updateGenderButtons();
        if (mOnClickListener != null) {
            mOnClickListener.onClick(view);
        }
    }

    private GenderHelper getGenderHelper() {
        return ((MainApplication)mContext.getApplicationContext()).getProvider().getInfrastructure().getHelpers().getGenderHelper();
    }

    public void applyMode(GenderView.Mode mode) {
        // Edit mode shows the button only when it is valid, and any other mode hides it.
        if (mode == GenderView.Mode.EDIT) {
            setVisible(mValid);
            updateGenderButtons();
        } else {
            setVisible(false);
            updateGenderButtons();
        }
    }

    public int getBackgroundColor() {
        GenderHelper genderHelper = getGenderHelper();
        Integer genderColor = genderHelper.getGenderColor(mGenderType);
        int alpha = getBackgroundColorAlpha(mGenderType, mChecked);
        if (genderColor == null) {
            genderColor = AppUtilsKt.getThemeColor(mContext, R.attr.colorDisabledText);
        }
        // Only the RGB channels of the gender colour are kept; the alpha from
        // getBackgroundColorAlpha replaces its own alpha.
        return Color.argb(alpha, Color.red(genderColor), Color.green(genderColor), Color.blue(genderColor));
    }

    /**
     * Example: a checked single gender gets 0xFF and an unchecked one 0x22, while other genders
     * get 0xAA when checked and 0x12 when unchecked.
     */
    public int getBackgroundColorAlpha(Gender gender, boolean checked) {
        boolean isSingleGenderType = singleGenders.contains(gender);
        int checkedAlpha =  (isSingleGenderType) ? 0xFF : 0xAA;
        int uncheckedAlpha = (isSingleGenderType) ? 0x22 : 0x12;
        return checked ? checkedAlpha : uncheckedAlpha;
    }

    public int getTextColor() {
        GenderHelper genderHelper = getGenderHelper();
        Integer genderColor = genderHelper.getGenderColor(mGenderType);
        if (genderColor == null) {
            genderColor = AppUtilsKt.getThemeColor(mContext, R.attr.colorDisabledText);
        }

        // A checked button takes the theme background colour for its text; an unchecked one uses
        // the gender colour at alpha 0xA0 for every gender type.
        if (mChecked) {
            return AppUtilsKt.getThemeColor(mContext, R.attr.background_color);
        }

        return Color.argb(0xA0, Color.red(genderColor), Color.green(genderColor), Color.blue(genderColor));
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
     * Changes only the flag; call updateGenderButtons to restyle the view.
     */
    public void setChecked(boolean checked) {
        this.mChecked = checked;
    }

    /**
     * Copies the entries, so later changes to the caller's map do not reach here; the label
     * appears after the next updateGenderButtons.
     */
    public void setSupportedGenders(Map<Gender, String> genders) {
        this._supportedGenders.clear();
        this._supportedGenders.putAll(genders);
    }

    public void setValid(boolean valid) {
        this.mValid = valid;
    }

    public void setVisible(boolean visible) {
        this.mVisible = visible;
        mTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void updateGenderButtons() {
        GradientDrawable shape = mShape;
        if (shape == null) {
            mShape =  new GradientDrawable();
            mShape.setShape(GradientDrawable.RECTANGLE);
            mShape.setCornerRadius(AppUtilsKt.dpToPx(55));
            mShape.setColor(getBackgroundColor());
        } else {
            shape.setColor(getBackgroundColor());
        }
        // Sets the same drawable every time, so after the first call only its colour is updated.
        mTextView.setBackground(mShape);
        mTextView.setTextColor(getTextColor());
        String genderLabel = _supportedGenders.get(mGenderType);
        if (genderLabel != null) {
            mTextView.setText(genderLabel);
        }
    }

    /**
     * Static entry point through which ViewClickDispatcher reaches the private click handler.
     */
    public static void dispatchClick(TextViewStruct receiver, View view) {
        receiver.onTextViewClick(view);
    }
}
