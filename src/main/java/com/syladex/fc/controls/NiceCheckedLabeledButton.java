/*
 * Builds a checkable control from an inflated layout that holds a NiceCheckedButton and a text
 * label. init reads the NiceCheckedButton attributes to style the button, and the
 * NiceCheckedLabeledButton attributes to style the label, the inner padding and the label margin.
 * Every Checkable call and every listener call is forwarded to the inner button, which holds all
 * check state. A tap on the label is routed to the button's parent click listener, so the label
 * reacts like the button.
 */
package com.syladex.fc.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syladex.fc.R;

import v2.a_2;
import v2.f_2;

public class NiceCheckedLabeledButton extends LinearLayout implements Checkable {

    private static final int DEF_ANIM_DURATION = 300;
    private static final int DEF_DRAW_SIZE = 25;

    private static final int COLOR_CHECKED = Color.parseColor("#FB4846");
    private static final int COLOR_TICK = Color.parseColor("#FFFFFF");
    private static final int COLOR_FLOOR_UNCHECKED = Color.parseColor("#DFDFDF");
    /**
     * The unchecked fill defaults to the same white as the tick.
     */
    private static final int COLOR_UNCHECKED = COLOR_TICK;

    /**
     * Inner layout found in the inflated view tree; the padding attributes are applied to it, not
     * to this outer view.
     */
    private LinearLayout mLinearLayout;
    private NiceCheckedButton mButton;
    private TextView mLabel;

    public NiceCheckedLabeledButton(Context context) {
        this(context, null);
    }

    public NiceCheckedLabeledButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NiceCheckedLabeledButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NiceCheckedLabeledButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);        
        init(attrs);
    }

    /**
     * Runs after super in every constructor. With the one-argument constructor attrs is null, so
     * each value falls back to the constants above.
     */
    private void init(AttributeSet attrs) {
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with this as the root attaches the layout's children directly to this
            // view; findViewById then resolves them.
            inflater.inflate(R.layout.control_nice_checked_labeled_button, this);

            mLinearLayout = (LinearLayout) findViewById(R.id.mylinearlayout);
            mButton = (NiceCheckedButton) findViewById(R.id.checkedbutton);
            mLabel = (TextView) findViewById(R.id.label);

            setOrientation(HORIZONTAL);
        } catch (Exception e) {
            // Inflation or lookup failures are passed to f_2.c and init carries on to the
            // attribute reading below.
            f_2.c(e.getMessage(), e);
        }

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.NiceCheckedButton);
        int tickColor = ta.getColor(R.styleable.NiceCheckedButton_ncb_tickColor, COLOR_TICK);
        int duration = ta.getInt(R.styleable.NiceCheckedButton_ncb_animationDuration, DEF_ANIM_DURATION);

        int floorColor = ta.getColor(R.styleable.NiceCheckedButton_ncb_floorColor, COLOR_FLOOR_UNCHECKED);
        int checkedColor = ta.getColor(R.styleable.NiceCheckedButton_ncb_checkedColor, COLOR_CHECKED);
        int uncheckedColor = ta.getColor(R.styleable.NiceCheckedButton_ncb_uncheckedColor, COLOR_UNCHECKED);
        int strokeWidth = ta.getDimensionPixelSize(R.styleable.NiceCheckedButton_ncb_strokeWidth, a_2.a.i(0));

        // The first array is recycled before the same variable is reused for the label attributes.
        ta.recycle();        

        // Update custom attributes
        int textColor;
        int textSize;
        int paddingStart;
        int paddingEnd;
        int paddingTop;
        int paddingBottom;
        int labelMarginStart;

        ta = getContext().obtainStyledAttributes(attrs, R.styleable.NiceCheckedLabeledButton);

        // Label attributes are applied only when present, so whatever the inflated layout sets
        // stays in place otherwise.
        if ( ta.hasValue(R.styleable.NiceCheckedLabeledButton_android_textColor) ) {
            textColor = ta.getColor(R.styleable.NiceCheckedLabeledButton_android_textColor, ContextCompat.getColor(getContext(), R.color.text_light));
            mLabel.setTextColor(textColor);
        }

        if ( ta.hasValue(R.styleable.NiceCheckedLabeledButton_android_textSize) ) {
            textSize = ta.getDimensionPixelSize(R.styleable.NiceCheckedLabeledButton_android_textSize, a_2.a.K(getContext(), R.dimen.mainwin_input_edittext_textsize));
            // The size was already resolved to pixels, so it is set in pixel units to avoid
            // scaling it a second time.
            mLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        if ( ta.hasValue(R.styleable.NiceCheckedLabeledButton_ncb_text) ) {
            String s = ta.getString(R.styleable.NiceCheckedLabeledButton_ncb_text);
            mLabel.setText(s);
        }

        if ( ta.hasValue(R.styleable.NiceCheckedLabeledButton_ncb_includeFontPadding) ) {
            boolean includeFontPadding = ta.getBoolean(R.styleable.NiceCheckedLabeledButton_ncb_includeFontPadding, true);
            mLabel.setIncludeFontPadding(includeFontPadding);
        }

        // The label margin starts from R.dimen.default_margin resolved through a_2.a.K, and
        // ncb_labelMarginStart can replace it below.
        labelMarginStart = a_2.a.K(getContext(), R.dimen.default_margin);
        // ncb_mainPadding sets all four sides, 0 when absent, and the per-side attributes override
        // single sides. For example, mainPadding 8px with paddingTop 2px gives start 8, top 2, end
        // 8, bottom 8.
        int padding = ta.hasValue(R.styleable.NiceCheckedLabeledButton_ncb_mainPadding) ? ta.getDimensionPixelSize(R.styleable.NiceCheckedLabeledButton_ncb_mainPadding, 0) : 0;

        paddingStart = padding;
        paddingEnd = padding;
        paddingTop = padding;
        paddingBottom = padding;

        if ( ta.hasValue(R.styleable.NiceCheckedLabeledButton_ncb_paddingStart) ) paddingStart = ta.getDimensionPixelSize(R.styleable.NiceCheckedLabeledButton_ncb_paddingStart, 0);
        if ( ta.hasValue(R.styleable.NiceCheckedLabeledButton_ncb_paddingEnd) ) paddingEnd = ta.getDimensionPixelSize(R.styleable.NiceCheckedLabeledButton_ncb_paddingEnd, 0);
        if ( ta.hasValue(R.styleable.NiceCheckedLabeledButton_ncb_paddingTop) ) paddingTop = ta.getDimensionPixelSize(R.styleable.NiceCheckedLabeledButton_ncb_paddingTop, 0);
        if ( ta.hasValue(R.styleable.NiceCheckedLabeledButton_ncb_paddingBottom) ) paddingBottom = ta.getDimensionPixelSize(R.styleable.NiceCheckedLabeledButton_ncb_paddingBottom, 0);

        if ( ta.hasValue(R.styleable.NiceCheckedLabeledButton_ncb_labelMarginStart) ) labelMarginStart = ta.getDimensionPixelSize(R.styleable.NiceCheckedLabeledButton_ncb_labelMarginStart, a_2.a.K(getContext(), R.dimen.default_margin));

        // Relative padding lets start and end follow the layout direction, which matches the
        // start/end attributes.
        mLinearLayout.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
        // The cast requires the label's parent to give it MarginLayoutParams; setting the params
        // back makes the new margin trigger a layout.
        MarginLayoutParams layoutParams = (MarginLayoutParams)mLabel.getLayoutParams();
        layoutParams.setMarginStart(labelMarginStart);
        mLabel.setLayoutParams(layoutParams);

        ta.recycle();

        // The button is styled from local copies, so this can run after both arrays are recycled.
        mButton.setTickColor(tickColor);
        mButton.setAnimationDuration(duration);
        mButton.setFloorColor(floorColor);
        mButton.setCheckedColor(checkedColor);
        mButton.setUncheckedColor(uncheckedColor);
        mButton.setStrokeWidth(strokeWidth);

        // A label tap calls whatever listener mButton.getParentOnClickListener() returns, passing
        // the button as the clicked view, so the label and the button trigger the same handling.
        mLabel.setOnClickListener(view -> mButton.getParentOnClickListener().onClick(mButton));
    }

    /**
     * Getters and setters below keep no state here; they read and write the inner button.
     */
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

    /**
     * Same as setChecked(boolean), but the caller decides whether the change is animated.
     */
    public void setChecked(boolean checked, boolean animate) {
        mButton.setChecked(checked, animate);
    }

    public void setOnCheckedChangeListener(NiceCheckedButton.OnCheckedChangeListener listener) {
        mButton.setOnCheckedChangeListener(listener);
    }

    public void setOnCheckedListener(NiceCheckedButton.OnCheckedListener listener) {
        mButton.setOnCheckedListener(listener);
    }

    @Override
    public void toggle() {
        // Toggles through the one-argument setChecked, so animation follows that overload's
        // default.
        mButton.setChecked(!isChecked());
    }
}
