/*
 * A horizontal layout for picking grammatical genders from a row of toggle labels, with one
 * TextViewStruct per gender wrapping its inflated TextView. It moves between three modes: GONE
 * hides the whole view, VIEW shows only a summary button listing the checked genders, and EDIT
 * shows every valid toggle. Clicking the summary switches VIEW to EDIT, and each toggle click in
 * EDIT notifies the GenderChangedListener and restarts a five-second timer. When the timer runs
 * out, the view collapses to VIEW, or hides itself if nothing is checked. setValidGenders decides
 * which toggles are offered and their labels, and setLocalizer must be called before anything
 * rebuilds the summary text.
 */
package com.syladex.fc.editing.genderview;

import U2.Localizer;
import U2.ResourceHelper;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.collect.ImmutableMap;
import com.syladex.fc.R;
import com.syladex.fc.controls.interfaces.GenderChangedListener;
import com.syladex.fc.controls.interfaces.OnGoneListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import z2.Gender;

public class GenderView extends LinearLayout {
    enum Mode {
        GONE,

        VIEW,

        EDIT
    }


    /**
     * Maps each gender to the id of its TextView in layout_gender_view; its keys decide which
     * genders get a toggle in init.
     */
    Map<Gender, Integer> mResources  = ImmutableMap.<Gender, Integer>builder()
            .put(Gender.MASCULINE, R.id.textview_m)
            .put(Gender.FEMININE, R.id.textview_f)
            .put(Gender.NEUTER, R.id.textview_n)
            .put(Gender.COMMON, R.id.textview_c)
            .put(Gender.MASCULINE_PLURAL, R.id.textview_mpl)
            .put(Gender.FEMININE_PLURAL, R.id.textview_fpl)
            .put(Gender.NEUTER_PLURAL, R.id.textview_npl)
            .put(Gender.COMMON_PLURAL, R.id.textview_cpl)
            .put(Gender.PLURAL, R.id.textview_pl)
            .build();


    /**
     * Stays GONE until setVisible or setCheckedGenders moves the view to another mode.
     */
    private Mode mMode = Mode.GONE;
    // collapses the edit mode after a period without changes
    private CountDownTimer mTimer = new CountDownTimer(5000, 5000) {
        // Duration and interval are both 5000 ms, so only onFinish matters.
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            timeIsUp();
        }
    };

    private Map<Gender, TextViewStruct> mViews = new HashMap<Gender, TextViewStruct>();
    private TextView mViewGenderButton = null;

    /**
     * Gender to localized label; only genders present here are marked valid and shown in EDIT.
     */
    private final Map<Gender, String> _validGenders = new HashMap<>();
    private OnGoneListener mOnGoneListener = null;
    private GenderChangedListener mGenderChangedListener = null;
    private Localizer mLocalizer = null;
    /**
     * getCheckedGenders returns this same instance, so a returned set is cleared and refilled on
     * the next call.
     */
    private Set<Gender> mResultGenders = new HashSet<>();

    public GenderView(Context context) {
        super(context);
        init(context);
    }

    public GenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public GenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Appends a space and the gender text in the theme's secondary text colour; an empty value
     * leaves previous unchanged.
     */
    protected CharSequence addGender(CharSequence previous, Gender currentGender, String genderStringValue) {
        if (!ResourceHelper.INSTANCE.isEmpty(genderStringValue)) {
            SpannableString spannable = new SpannableString(genderStringValue);
            int color = ResourceHelper.INSTANCE.getThemeColor(getContext(), R.attr.colorSecondaryText);
            spannable.setSpan(new StyleSpan(Typeface.NORMAL),
                    0, genderStringValue.length(), 0);
            spannable.setSpan(new ForegroundColorSpan(color), 0, genderStringValue.length(),
                    0);
            return TextUtils.concat(previous, " ", spannable);
        }
        return previous;
    }

    /**
     * Like addGender but in a different colour and a sans-serif typeface; used for the leading
     * label and for the ", " separators.
     */
    protected CharSequence addLabel(CharSequence previous, String labelStringValue) {
        if (!ResourceHelper.INSTANCE.isEmpty(labelStringValue)) {
            SpannableString spannable = new SpannableString(labelStringValue);
            int color = ResourceHelper.INSTANCE.getThemeColor(getContext(), R.attr.stroke_neutral_strong);
            spannable.setSpan(new StyleSpan(Typeface.NORMAL),
                    0, labelStringValue.length(), 0);
            spannable.setSpan(new TypefaceSpan("sans-serif"), 0,
                    labelStringValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(color), 0, labelStringValue.length(),
                    0);
            return TextUtils.concat(previous, " ", spannable);
        }
        return previous;
    }

    /**
     * Runs on timer expiry and after setCheckedGenders: with nothing checked the whole view goes
     * GONE and mOnGoneListener is told, otherwise the VIEW summary is shown.
     */
    protected void collapse() {
        if (noCheckedGenders()) {
            setVisible(false);
        } else {
            update(Mode.VIEW);
        }
    }

    /**
     * Only genders that are both valid and checked count here, whereas noCheckedGenders also
     * counts checked toggles that are not valid.
     */
    public Set<Gender> getCheckedGenders() {
        mResultGenders.clear();
        for (Gender gender : mViews.keySet()) {
            TextViewStruct struct = mViews.get(gender);
            if (struct.isValid() && struct.isChecked()) {
                mResultGenders.add(gender);
            }
        }
        return mResultGenders;
    }

    protected void init(Context context) {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.layout_gender_view, this, true);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.LEFT);

        Collection<Gender> genders = mResources.keySet();
        for (Gender gender : genders) {
            // The struct flips its own checked state before calling this listener, so the change
            // listener already sees the new state.
            mViews.put(gender, new TextViewStruct(getContext(), gender, (TextView) findViewById(mResources.get(gender)), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMode == Mode.EDIT) {
                        if (mGenderChangedListener != null) {
                            mGenderChangedListener.onChanged();
                        }
                        // Restarting on every toggle keeps EDIT open while the user keeps changing
                        // genders.
                        startTimer();
                    }
                }
            }));
        }

        mViewGenderButton = (TextView) findViewById(R.id.textview_view);
        // The summary button stays hidden until update enters VIEW.
        mViewGenderButton.setVisibility(View.GONE);
        mViewGenderButton.setOnClickListener(v -> {
            if (mMode == Mode.VIEW) {
                update(Mode.EDIT);
            }
        });
    }

    public boolean isVisible() {
        return mMode != Mode.GONE;
    }

    protected boolean noCheckedGenders() {
        boolean result = true;
        for (TextViewStruct struct : mViews.values()) {
            if (struct.isChecked()) {
                result = false;
                break;
            }
        }
        return result;
    }

    public void recycle() {
        stopTimer();
    }

    /**
     * Genders missing from the set are unchecked, and a checked gender that is not valid is left
     * out of the summary; collapse then picks VIEW or GONE.
     */
    public void setCheckedGenders(Set<Gender> genders) {
        for (Map.Entry<Gender, TextViewStruct> entry : mViews.entrySet()) {
            boolean checked = genders.contains(entry.getKey());
            entry.getValue().setChecked(checked);
        }
        updateViewNames();
        collapse();
    }

    public void setGenderChangedListener(GenderChangedListener genderChangedListener) {
        mGenderChangedListener = genderChangedListener;
    }

    public void setLocalizer(Localizer localizer) {
        mLocalizer = localizer;
    }

    public void setOnGoneListener(OnGoneListener onGoneListener) {
        mOnGoneListener = onGoneListener;
    }

    /**
     * Copies the entries, marks each toggle valid and visible when its gender is a key, then
     * pushes the label map into every struct and repaints it.
     */
    public void setValidGenders(Map<Gender, String> genders) {
        _validGenders.clear();
        _validGenders.putAll(genders);
        for (Map.Entry<Gender, TextViewStruct> entry : mViews.entrySet()) {
            boolean valid = _validGenders.containsKey(entry.getKey());
            entry.getValue().setValid(valid);
            entry.getValue().setVisible(valid);
        }
        updateGenderButtons();
    }

    /**
     * Showing with nothing checked opens EDIT directly and starts the timer, otherwise VIEW;
     * hiding stops the timer and notifies mOnGoneListener.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            setVisibility(View.VISIBLE);
            if (noCheckedGenders()) {
                update(Mode.EDIT);
            } else {
                mMode = Mode.VIEW;
                stopTimer();
                update(mMode);
            }
        } else {
            mMode = Mode.GONE;
            stopTimer();
            setVisibility(View.GONE);
            if (mOnGoneListener != null) {
                mOnGoneListener.onGone(this);
            }
        }
    }

    protected void startTimer() {
        // Cancelling first makes each call restart the full five-second countdown.
        mTimer.cancel();
        mTimer.start();
    }

    protected void stopTimer() {
        mTimer.cancel();
    }

    protected void timeIsUp() {
        // Does nothing if the view already left EDIT.
        if (mMode == Mode.EDIT) {
            collapse();
        }
    }

    /**
     * Only valid toggles get applyMode, so invalid ones keep the hidden state setValidGenders gave
     * them; the timer runs only while in EDIT.
     */
    protected void update(Mode newMode) {
        mMode = newMode;
        for (TextViewStruct textViewStruct : mViews.values()) {
            if (textViewStruct.isValid()) {
                textViewStruct.applyMode(mMode);
            }
        }
        mViewGenderButton.setVisibility(mMode == Mode.VIEW ? View.VISIBLE : View.GONE);
        updateViewNames();

        if (mMode == Mode.EDIT) {
            startTimer();
        } else {
            stopTimer();
        }
    }

    protected void updateGenderButtons() {
        for (Map.Entry<Gender, TextViewStruct> entry : mViews.entrySet()) {
            entry.getValue().setSupportedGenders(_validGenders);
            entry.getValue().updateGenderButtons();
        }
    }

    /**
     * Builds the summary: with label "Gender" and checked toggles reading "m" and "f", the text is
     * " Gender m ,  f", in the set's iteration order.
     */
    protected void updateViewNames() {
        boolean first = true;
        CharSequence result = "";

        result = addLabel(result, mLocalizer.getString(R.string.gender_view_label_gender));
        // Refreshes mResultGenders, which the loop below reads.
        getCheckedGenders();
        for (Gender gender : mResultGenders) {
            if (!first) {
                result = addLabel(result, ", ");
            }
            TextViewStruct struct = mViews.get(gender);
            // Uses the toggle's current text, which is the localized label once setValidGenders
            // supplied one.
            result = addGender(result, gender, struct.getTextView().getText().toString());
            first = false;
        }
        mViewGenderButton.setText(result);
    }
}
