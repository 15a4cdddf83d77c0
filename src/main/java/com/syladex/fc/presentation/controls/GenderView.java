/*
 * Drives a horizontal picker for grammatical genders with three modes: GONE hides it, VIEW shows
 * only a summary button, and EDIT shows the per-gender toggles. `init` wraps each gender's text
 * view in a `TextViewStruct`. In EDIT mode, a click on one of them notifies the change listener
 * and restarts a 5-second timer. When that timer ends, or `setCheckedGenders` runs, `collapse`
 * moves to VIEW if anything is checked; otherwise it hides the control and notifies the gone
 * listener. Tapping the summary in VIEW reopens EDIT. `setLocalizer` must be called before any
 * call that rebuilds the summary text, because `updateViewNames` reads its label through the
 * localizer.
 */
package com.syladex.fc.presentation.controls;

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
import com.syladex.fc.presentation.controls.interfaces.GenderChangedListener;
import com.syladex.fc.presentation.controls.interfaces.OnGoneListener;

import app.grammar.Gender;
import app.util2.Localizer;
import app.util2.AppUtilsKt;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GenderView extends LinearLayout {
    public static enum Mode {
        GONE,
        VIEW,
        EDIT;
    }

    /**
     * Maps each gender to the id of its text view in the inflated layout. Only genders listed here
     * get a `TextViewStruct` in `init`, so a gender missing from this map can never be shown or
     * checked.
     */
    Map<Gender, Integer> mResources = new ImmutableMap.Builder<Gender, Integer>()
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
     * Starts as GONE and is changed only by `update` and `setVisible`. Every click handler and the
     * timer check it before acting.
     */
    private Mode mMode = Mode.GONE;
    /**
     * One-shot timer with equal duration and tick interval, so only `onFinish` matters.
     * `startTimer` cancels before starting, so each edit click restarts the full 5000 ms
     * countdown.
     */
    private CountDownTimer mTimer = new CountDownTimer(5000, 5000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            timeIsUp();
        }
    };
    /**
     * Reused result set: `getCheckedGenders` clears and refills this same instance and returns it.
     * A caller holding the returned set sees it change on the next call.
     */
    private Set<Gender> mResultGenders;
    private Map<Gender, TextViewStruct> mViews = new HashMap<>();
    private TextView mViewGenderButton = null;
    /**
     * Supported genders with their labels. Only the keys decide validity; the whole map is handed
     * to each struct in `updateGenderButtons`.
     */
    private final Map<Gender, String> _validGenders = new HashMap<>();
    private OnGoneListener mOnGoneListener = null;
    private GenderChangedListener mGenderChangedListener = null;
    private Localizer mLocalizer = null;

    public void setOnGoneListener(OnGoneListener listener) {
        mOnGoneListener = listener;
    }

    public void setGenderChangedListener(GenderChangedListener listener) {
        mGenderChangedListener = listener;
    }

    public void setLocalizer(Localizer localizer) {
        mLocalizer = localizer;
    }

    public GenderView(Context context) {
        super(context);
        mResultGenders = new HashSet<Gender>();
        init(context);
    }

    public GenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mResultGenders = new HashSet<Gender>();
        init(context);
    }

    public GenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mResultGenders = new HashSet<Gender>();
        init(context);
    }

    public void recycle() {
        stopTimer();
    }

    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_gender_view, this, true);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.LEFT);

        // Creates one struct per entry of `mResources`, so `mViews` holds every mapped gender
        // regardless of later validity.
        for (Gender gender : mResources.keySet()) {
            mViews.put(gender, new TextViewStruct(getContext(),
                    gender,
                    findViewById(mResources.get(gender)),
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This listener only acts in EDIT mode. Each click fires the change
                            // listener before restarting the countdown, so the collapse is pushed
                            // 5 seconds past the last click.
                            if (mMode == Mode.EDIT) {
                                if (mGenderChangedListener != null) {
                                    mGenderChangedListener.onChanged();
                                }
                                startTimer();
                            }
                        }
                    }));
        }

        mViewGenderButton = findViewById(R.id.textview_view);
        // Hidden until `update` switches to VIEW, which is the only mode that shows it.
        mViewGenderButton.setVisibility(GONE);
        mViewGenderButton.setOnClickListener(view -> handleInitClick(view));
    }

    private void handleInitClick(final View view) {
        if (mMode == Mode.VIEW) {
            update(Mode.EDIT);
        }
    }

    /**
     * Checks every struct, including invalid ones, whereas `getCheckedGenders` also requires
     * validity. A checked but invalid gender therefore keeps the control from collapsing while not
     * appearing in the result.
     */
    public boolean noCheckedGenders() {
        for (TextViewStruct textViewStructViews : mViews.values()) {
            if (textViewStructViews.isChecked())
                return false;
        }
        return true;
    }

    public Set<Gender> getCheckedGenders() {
        mResultGenders.clear();
        for (Map.Entry<Gender, TextViewStruct> item : mViews.entrySet()) {
            if (item.getValue().isValid() && item.getValue().isChecked()) {
                mResultGenders.add(item.getKey());
            }
        }

        return mResultGenders;
    }

    /**
     * Genders not in the given set are unchecked, so passing an empty set clears everything and
     * the following `collapse` hides the control.
     */
    public void setCheckedGenders(Set<Gender> genders) {
        for (Map.Entry<Gender, TextViewStruct> item : mViews.entrySet()) {
            boolean isChecked = genders.contains(item.getKey());
            item.getValue().setChecked(isChecked);
        }
        updateViewNames();
        collapse();
    }

    /**
     * Copies the caller's map, so later changes to it have no effect here. Genders not present are
     * marked invalid and hidden, and `update` then skips them.
     */
    public void setValidGenders(Map<Gender, String> validGenders) {
        _validGenders.clear();
        _validGenders.putAll(validGenders);
        for (Map.Entry<Gender, TextViewStruct> item : mViews.entrySet()) {
            boolean isValid = _validGenders.containsKey(item.getKey());
            item.getValue().setValid(isValid);
            item.getValue().setVisible(isValid);
        }
        updateGenderButtons();
    }

    public void updateGenderButtons() {
        for (Map.Entry<Gender, TextViewStruct> item : mViews.entrySet()) {
            item.getValue().setSupportedGenders(_validGenders);
            item.getValue().updateGenderButtons();
        }
    }

    public void startTimer() {
        mTimer.cancel();
        mTimer.start();
    }

    public void stopTimer() {
        mTimer.cancel();
    }

    /**
     * The mode check stops a late timer finish from collapsing the control after it has already
     * left EDIT.
     */
    public void timeIsUp() {
        if (mMode == Mode.EDIT)
            collapse();
    }

    public boolean isVisible() {
        return mMode != Mode.GONE;
    }

    /**
     * Showing the control with nothing checked opens EDIT, which also starts the timer. Otherwise
     * it shows VIEW with the timer stopped. Hiding stops the timer and notifies the gone listener
     * after the visibility change.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            setVisibility(VISIBLE);
            if (noCheckedGenders()) {
                update(Mode.EDIT);
            }
            else {
                mMode = Mode.VIEW;
                stopTimer();
                update(mMode);
            }
        }
        else {
            mMode = Mode.GONE;
            stopTimer();
            setVisibility(GONE);
            if (mOnGoneListener != null)
                mOnGoneListener.onGone(this);
        }
    }

    /**
     * Ends editing: with no checked gender, the whole control is hidden through
     * `setVisible(false)`; otherwise it drops back to the VIEW summary.
     */
    public void collapse() {
        if (noCheckedGenders()) {
            setVisible(false);
        }
        else {
            update(Mode.VIEW);
        }
    }

    /**
     * Pushes the mode only to valid structs, so hidden genders keep their state. The summary
     * button is visible only in VIEW, and the timer runs only in EDIT.
     */
    public void update(Mode mode) {
        mMode = mode;
        for (TextViewStruct textViewStructViews : mViews.values()) {
            if (textViewStructViews.isValid()) {
                textViewStructViews.applyMode(mMode);
            }
        }
        mViewGenderButton.setVisibility(mMode == Mode.VIEW ? VISIBLE : GONE);
        updateViewNames();
        if (mMode == Mode.EDIT) {
            startTimer();
        }
        else {
            stopTimer();
        }
    }

    /**
     * Builds the summary as spans, with each piece preceded by a space. For a label "G" and
     * checked texts "m" and "f", the result is " G m ,  f". Gender order follows `HashSet`
     * iteration, not the order of `mResources`.
     */
    public void updateViewNames() {
        CharSequence text = "";
        text = addLabel(text, mLocalizer.getString(R.string.gender_view_label_gender));
        // Called for its side effect of refilling `mResultGenders`, which the loop below reads.
        getCheckedGenders();
        boolean first = true;
        for (Gender gender : mResultGenders) {
            if (!first)
                text = addLabel(text, ", ");
            text = addGender(text, gender, mViews.get(gender).getTextView().getText().toString());
            first = false;
        }

        mViewGenderButton.setText(text);
    }

    /**
     * Skips labels that `isEmptyString` reports as empty. Otherwise it styles the whole label with
     * normal weight, sans-serif and the neutral stroke theme color, then appends it after a space.
     */
    public CharSequence addLabel(CharSequence text, String label) {
        if (!AppUtilsKt.isEmptyString(label)) {
            final SpannableString spannableString = new SpannableString(label);
            final int color = AppUtilsKt.getThemeColor(getContext(), R.attr.stroke_neutral_strong);
            spannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0, label.length(), 0);
            spannableString.setSpan(new TypefaceSpan("sans-serif"), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(color), 0, label.length(), 0);
            text = TextUtils.concat(text, " ", spannableString);
        }
        return text;
    }

    /**
     * Same appending rule as `addLabel`, but uses the secondary text color and no typeface span.
     */
    public CharSequence addGender(CharSequence text, Gender gender, String genderLabel) {
        if (!AppUtilsKt.isEmptyString(genderLabel)) {
            final SpannableString spannableString = new SpannableString(genderLabel);
            final int color = AppUtilsKt.getThemeColor(getContext(), R.attr.colorSecondaryText);
            spannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0, genderLabel.length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(color), 0, genderLabel.length(), 0);
            text = TextUtils.concat(text, " ", spannableString);

        }
        return text;
    }

    /**
     * Static route into the private click handler, which only switches to EDIT when the control is
     * in VIEW.
     */
    public static void invokeInitClick(GenderView receiver, View view) {
        receiver.handleInitClick(view);
    }
}
