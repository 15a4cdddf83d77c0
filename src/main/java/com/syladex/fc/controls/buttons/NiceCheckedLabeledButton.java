/*
 * A checkable compound control that inflates a layout into this horizontal LinearLayout, holding a
 * NiceCheckedButton and a TextView label. It reads two styleable sets from the XML attributes. The
 * button's look (tick, floor, checked and unchecked colors, stroke width, animation duration) goes
 * to the inner button, and the label's text, size, color, padding and start margin go to the label
 * and its container. Checked state, animation duration and listeners are all delegated to the
 * inner button, so this view keeps no checked state of its own. The three view fields are assigned
 * only in init, which every constructor calls.
 */
package com.syladex.fc.controls.buttons;

import C.b_2;

import H2.a_2;
import app.util2.Logger;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syladex.fc.R;

public class NiceCheckedLabeledButton extends LinearLayout implements Checkable {

    private final static int DEF_ANIM_DURATION = 300;
    private final static int COLOR_CHECKED = Color.parseColor("#FB4846");
    private final static int COLOR_UNCHECKED = Color.WHITE;

    private final static int COLOR_TICK = Color.WHITE;
    private final static int DEF_DRAW_SIZE = 25;
    private final static int COLOR_FLOOR_UNCHECKED = Color.parseColor("#DFDFDF");

    /**
     * Owns the checked state and the listeners; every Checkable method of this class reads or
     * writes through it.
     */
    private NiceCheckedButton mButton;
    /**
     * The inflated content container that receives the resolved padding, rather than this view
     * itself.
     */
    private LinearLayout mLinearLayout;
    private TextView mLabel;

    public int getAnimationDuration() {
        return mButton.getAnimationDuration();
    }

    public NiceCheckedButton.OnCheckedChangeListener getOnCheckedChangeListener() {
        return mButton.getOnCheckedChangeListener();
    }

    public NiceCheckedButton.OnCheckedListener getOnCheckedListener() {
        return mButton.getOnCheckedListener();
    }

    @Override
    public boolean isChecked() {
        return mButton.isChecked();
    }

    public void setAnimationDuration(int duration) {
        mButton.setAnimationDuration(duration);
    }

    @Override
    public void setChecked(boolean checked) {
        mButton.setChecked(checked);
    }

    public void setOnCheckedChangeListener(NiceCheckedButton.OnCheckedChangeListener listener) {
        mButton.setOnCheckedChangeListener(listener);
    }

    public void setOnCheckedListener(NiceCheckedButton.OnCheckedListener listener) {
        mButton.setOnCheckedListener(listener);
    }

    @Override
    public void toggle() {
        // Reads the current state from the inner button and sets its negation through the
        // one-argument setChecked, so animation follows that method's default.
        mButton.setChecked(!isChecked());
    }

    public NiceCheckedLabeledButton(Context context) {
        // Chains down with null attrs and a zero style attribute, so init runs exactly once for
        // each construction path.
        this(context, null);
    }

    public NiceCheckedLabeledButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NiceCheckedLabeledButton(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(21)
    public NiceCheckedLabeledButton(Context context, AttributeSet attrs,
                                    int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * Inflation must come first so findViewById can resolve the children. Button attributes are
     * read into locals from the first TypedArray, which is recycled before the second is obtained.
     * Label attributes are applied immediately, and the button values are pushed last.
     */
    private void init(AttributeSet attrs) {
        try {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Passing this as the root attaches the inflated children directly to this view.
            inflater.inflate(R.layout.nice_checked_labeled_button_layout, this);
            mLinearLayout = findViewById(R.id.content);
            mButton = (NiceCheckedButton) findViewById(R.id.nice_checked_button);
            mLabel = findViewById(R.id.label);
            this.setOrientation(HORIZONTAL);
        } catch (Exception e) {
            // An inflation or lookup failure is logged, and init then carries on with the
            // attribute reads.
            Logger2.error(e.getMessage(), e);
        }

        // Uses the NiceCheckedButton styleable, so the same attribute names that style a
        // standalone button also style the embedded one.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NiceCheckedButton);

        int tickColor = a.getColor(R.styleable.NiceCheckedButton_nicecheckedbutton_ticcColor, COLOR_TICK);
        int animationDuration = a.getInt(R.styleable.NiceCheckedButton_nicecheckedbutton_animDur, DEF_ANIM_DURATION);
        int floorColor = a.getColor(R.styleable.NiceCheckedButton_nicecheckedbutton_floorColor, COLOR_FLOOR_UNCHECKED);
        int checkedColor = a.getColor(R.styleable.NiceCheckedButton_nicecheckedbutton_checkedColor, COLOR_CHECKED);
        int uncheckedColor = a.getColor(R.styleable.NiceCheckedButton_nicecheckedbutton_uncheckedColor, COLOR_UNCHECKED);
        int strokeWidth = a.getDimensionPixelSize(R.styleable.NiceCheckedButton_nicecheckedbutton_strokeWidth, a_2.a.i(0));

        a.recycle();

        a = getContext().obtainStyledAttributes(attrs, R.styleable.NiceCheckedLabeledButton);

        // Each label attribute is applied only when it is present, so otherwise the inflated
        // layout's own values stay in place.
        if (a.hasValue(R.styleable.NiceCheckedLabeledButton_nicecheckedbutton_textColor)) {
            int textColor = a.getColor(R.styleable.NiceCheckedLabeledButton_nicecheckedbutton_textColor, b_2.c(getContext(), R.color.default_text_color));
            mLabel.setTextColor(textColor);
        }
        if (a.hasValue(R.styleable.NiceCheckedLabeledButton_nicecheckedbutton_textSize)) {
            int textSize = a.getDimensionPixelSize(R.styleable.NiceCheckedLabeledButton_nicecheckedbutton_textSize,
                    a_2.a.K(getContext(), R.dimen.checked_labeled_button_declension));
            // getDimensionPixelSize has already converted the value to pixels, so COMPLEX_UNIT_PX
            // avoids scaling it twice. For example, 14sp at a scale of 2 gives 28px; set in the
            // default sp unit, that would become 56.
            mLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (a.hasValue(R.styleable.NiceCheckedLabeledButton_android_text)) {
            String text = a.getString(R.styleable.NiceCheckedLabeledButton_android_text);
            mLabel.setText(text);
        }
        if (a.hasValue(R.styleable.NiceCheckedLabeledButton_nicecheckedbutton_includeFontPadding)) {
            boolean includeFontPadding = a.getBoolean(R.styleable.NiceCheckedLabeledButton_nicecheckedbutton_includeFontPadding, true);
            mLabel.setIncludeFontPadding(includeFontPadding);
        }
        // Padding is resolved in two layers: the general padding sets all four sides, then any
        // per-side attribute overrides its side. For example, padding 8 with paddingStart 16 gives
        // start 16 and top, end and bottom 8.
        int padding = 0;
        if (a.hasValue(R.styleable.NiceCheckedLabeledButton_nicecheckedbutton_padding)) {
            padding = a.getDimensionPixelSize(R.styleable.NiceCheckedLabeledButton_nicecheckedbutton_padding,
                    0);
        }
        int paddingStart = padding;
        int paddingEnd = padding;
        int paddingTop = padding;
        int paddingBottom = padding;
        if (a.hasValue(R.styleable.NiceCheckedLabeledButton_android_paddingStart)) {
            paddingStart = a.getDimensionPixelSize(R.styleable.NiceCheckedLabeledButton_android_paddingStart,
                    0);
        }
        if (a.hasValue(R.styleable.NiceCheckedLabeledButton_android_paddingEnd)) {
            paddingEnd = a.getDimensionPixelSize(R.styleable.NiceCheckedLabeledButton_android_paddingEnd,
                    0);
        }
        if (a.hasValue(R.styleable.NiceCheckedLabeledButton_android_paddingTop)) {
            paddingTop = a.getDimensionPixelSize(R.styleable.NiceCheckedLabeledButton_android_paddingTop,
                    0);
        }
        if (a.hasValue(R.styleable.NiceCheckedLabeledButton_android_paddingBottom)) {
            paddingBottom = a.getDimensionPixelSize(R.styleable.NiceCheckedLabeledButton_android_paddingBottom,
                    0);
        }

        // Defaults to the dimen resource, and the attribute replaces it when present.
        int labelMarginStart = a_2.a.K(getContext(), R.dimen.general_small_offset_between_img_and_text);
        if (a.hasValue(R.styleable.NiceCheckedLabeledButton_nicecheckedbutton_labelMarginStart)) {
            labelMarginStart = a.getDimensionPixelSize(R.styleable.NiceCheckedLabeledButton_nicecheckedbutton_labelMarginStart,
                    a_2.a.K(getContext(), R.dimen.general_small_offset_between_img_and_text));
        }

        // The relative form means start and end swap sides in right-to-left layouts.
        mLinearLayout.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);

        // The cast requires the label's layout params from the inflated layout to be
        // MarginLayoutParams. Setting them back makes the new margin take effect.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mLabel.getLayoutParams();
        lp.setMarginStart(labelMarginStart);
        mLabel.setLayoutParams(lp);

        a.recycle();

        // Applied after both arrays are read, so the button is configured from the values resolved
        // above.
        mButton.setTickColor(tickColor);
        mButton.setAnimationDuration(animationDuration);
        mButton.setFloorColor(floorColor);
        mButton.setCheckedColor(checkedColor);
        mButton.setUncheckedColor(uncheckedColor);
        mButton.setStrokeWidth(strokeWidth);

        // Routes label taps to the listener returned by getParentOnClickListener, passing the
        // inner button rather than the label as the clicked view.
        mLabel.setOnClickListener(view -> {
            NiceCheckedLabeledButton.this.mButton.getParentOnClickListener().onClick(NiceCheckedLabeledButton.this.mButton);
        });
    }

    /**
     * Passes the animate flag straight to the inner button, unlike the one-argument setChecked and
     * toggle.
     */
    public void setChecked(boolean checked, boolean animate) {
        mButton.setChecked(checked, animate);
    }
}
