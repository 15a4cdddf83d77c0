/*
 * Renders one numbered translation row: a main word translation and any sub-translations as
 * clickable chips in a wrapping flexbox, and, when the show-examples preference is on, example
 * lines below them. Every constructor runs init(), which inflates the layout and binds the child
 * views that build() later fills. build() makes each chip's styled text through buildWord or
 * buildExample and the add* helpers, then records each chip TextView with a TextViewState in
 * mTextViewTranslations. Tapping a chip toggles its checked flag, redraws its background and
 * notifies the listener. getCheckedTranslations() and the speak button both read that same map.
 */
package com.syladex.fc.controls.traslation;

import I2.SubTranslation;
import I2.Example;
import I2.WordTranslation;

import U2.UiUtils;
import U2.AppResources;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.syladex.fc.R;
import com.syladex.fc.helpers.GenderHelper;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.presentation.interfaces.ISpeakable;

import java.util.HashMap;
import java.util.Map;

import z2.Gender;
import z2.Language;
import z2.LanguagePair;
import z2.LanguagePosition;

public class YandexTranslationView extends LinearLayout {

    /**
     * Per-chip state: the constructor used sets one payload and nulls the other, so isExample and
     * isWordTranslation tell an example chip from a word chip, while checked is flipped by the
     * chip's click handler.
     */
    static class TextViewState {
        public boolean checked;
        public WordTranslation wordTranslation;
        public Example example;

        TextViewState(boolean checked, WordTranslation wordTranslation) {
            this.checked = checked;
            this.wordTranslation = wordTranslation;
            this.example = null;
        }

        TextViewState(boolean checked, Example example) {
            this.checked = checked;
            this.wordTranslation = null;
            this.example = example;
        }

        boolean isExample() {
            return example != null;
        }

        boolean isWordTranslation() {
            return wordTranslation != null;
        }

    }

    private TextView mTextViewTranslation = null;
    private FlexboxLayout mFlexBoxLayoutTranslations = null;
    private LinearLayout mLinearLayoutExamples = null;
    /**
     * Keyed by the chip TextView itself, so a click handler can find the state from the clicked
     * view alone; build() clears it before adding new chips.
     */
    private Map<TextView, TextViewState> mTextViewTranslations = new HashMap<TextView, TextViewState>();
    /**
     * One container reused by getCheckedTranslations, which empties and refills it on each call.
     */
    private CheckedTranslations mCheckedTranslations = new CheckedTranslations();
    private ImageView mImageViewSay = null;
    /**
     * Shows the row number set in build(); updateSpeakIcon shows either this view or the speak
     * icon, never both.
     */
    private TextView mTextViewNoTts = null;
    private ISpeakable mSpeakable = null;
    private LanguagePair mLanguagePair = null;

    private SubTranslation mSubTranslation = null;
    private LinearLayout mLinearLayoutRoot = null;
    /**
     * Notified after every chip toggle, whether it selected or deselected the chip.
     */
    private OnCheckedTranslationListener mListener = null;

    public YandexTranslationView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Appends a single comma coloured with the secondary text colour; the span covers just that
     * one character, [0, 1).
     */
    private CharSequence addComma(CharSequence sequence) {
        SpannableString span = new SpannableString(",");
        int color = UiUtils.instance.getColor(getContext(), R.attr.colorSecondaryText);
        span.setSpan(new ForegroundColorSpan(color), 0, 1, 0);
        return TextUtils.concat(sequence, span);
    }

    /**
     * When d is not empty it is wrapped in parentheses and appended after a space, at 0.9 relative
     * size in italic light sans-serif and the disabled text colour. Unlike addWord and addGender,
     * it inserts the space even when sequence is empty.
     */
    private CharSequence addComment(CharSequence sequence, WordTranslation wordTranslation) {
        UiUtils uiUtils = UiUtils.instance;
        if (!uiUtils.isEmpty(wordTranslation.d)) {
            String comment = "(" + wordTranslation.d + ")";
            SpannableString span = new SpannableString(comment);
            int color = uiUtils.getColor(getContext(), R.attr.colorDisabledText);
            span.setSpan(new RelativeSizeSpan(0.9f), 0, comment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.ITALIC), 0, comment.length(), 0);
            span.setSpan(new TypefaceSpan("sans-serif-light"), 0, comment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(color), 0, comment.length(), 0);
            sequence = TextUtils.concat(sequence, " ", span);
        }
        return sequence;
    }

    private CharSequence addExample(CharSequence sequence, Example example) {
        if (example != null) {
            // The joined text is turned into a plain String before spanning, so any styling
            // already on a or b is dropped and only the disabled colour here applies.
            CharSequence t = TextUtils.concat(example.a, " - ", example.b);
            SpannableString span = new SpannableString(t.toString());
            int color = UiUtils.instance.getColor(getContext(), R.attr.colorDisabledText);
            span.setSpan(new StyleSpan(Typeface.NORMAL), 0, span.length(), 0);
            span.setSpan(new ForegroundColorSpan(color), 0, span.length(), 0);
            // A null example leaves sequence unchanged; otherwise the example is appended after a
            // space, or used alone if sequence is empty.
            sequence = sequence.length() == 0 ? span : TextUtils.concat(sequence, " ", span);
        }
        return sequence;
    }

    private CharSequence addGender(CharSequence sequence, WordTranslation wordTranslation) {
        // The label starts as b.k() and is replaced by the abbreviation mapped to b for the pair's
        // second language whenever that map is not empty. The span is italic, and it is coloured
        // only if GenderHelper returns a colour for b. Needs mLanguagePair, so it only works after
        // build() has stored it.
        if (wordTranslation.b != null) {
            String restaurant = wordTranslation.b.k();
            Map<Gender, String> abrList = GenderHelper.getGendersForLanguage(mLanguagePair.getLanguage(LanguagePosition.SECOND));
            UiUtils uiUtils = UiUtils.instance;
            if (!uiUtils.isEmpty(abrList)) {
                restaurant = abrList.get(wordTranslation.b);
            }
            if (!uiUtils.isEmpty(restaurant)) {
                SpannableString span = new SpannableString(restaurant);
                Integer colorGender = GenderHelper.getGenderColor(getContext(), wordTranslation.b);
                span.setSpan(new StyleSpan(Typeface.ITALIC), 0, restaurant.length(), 0);
                if (colorGender != null) {
                    span.setSpan(new ForegroundColorSpan(colorGender), 0, restaurant.length(), 0);
                }
                sequence = sequence.length() == 0 ? span : TextUtils.concat(sequence, " ", span);
            }
        }
        return sequence;
    }

    private CharSequence addWord(CharSequence sequence, WordTranslation wordTranslation) {
        UiUtils uiUtils = UiUtils.instance;
        // Appends c in the secondary text colour; an empty c adds nothing, so a chip can consist
        // of only gender and comment.
        if (!uiUtils.isEmpty(wordTranslation.c)) {
            SpannableString span = new SpannableString(wordTranslation.c);
            int color = uiUtils.getColor(getContext(), R.attr.colorSecondaryText);
            span.setSpan(new ForegroundColorSpan(color), 0, span.length(), 0);
            span.setSpan(new StyleSpan(Typeface.NORMAL), 0, wordTranslation.c.length(), 0);
            sequence = sequence.length() == 0 ? span : TextUtils.concat(sequence, " ", span);
        }
        return sequence;
    }

    private CharSequence buildExample(Example example) {
        CharSequence sequence = "";
        sequence = addExample(sequence, example);
        return sequence;
    }

    /**
     * Text order is word, gender label, parenthesised comment, then a trailing comma when isFinal
     * is true. Despite its name, build() passes true for every chip except the last.
     */
    private CharSequence buildWord(WordTranslation wordTranslation, boolean isFinal) {
        CharSequence sequence = "";
        sequence = addWord(sequence, wordTranslation);
        sequence = addGender(sequence, wordTranslation);
        sequence = addComment(sequence, wordTranslation);
        sequence = isFinal ? addComma(sequence) : sequence;
        return sequence;
    }

    /**
     * Example chips reuse the base view but get the sample text size, an italic face from the font
     * family string resource, and 1dp vertical padding instead of the 5dp used for word chips.
     */
    private TextView createExampleTextView(Context context, CharSequence sequence) {
        TextView textView = createTemplateTextView(context, sequence);
        UiUtils uiUtils = UiUtils.instance;
        textView.setTextSize(uiUtils.getDimension(context, R.dimen.textSizeForSampleItem));
        textView.setTypeface(Typeface.create(AppResources.getInstance().getString(R.string.font_family_for_sample), Typeface.ITALIC));
        textView.setPaddingRelative(uiUtils.dp(5), uiUtils.dp(1), uiUtils.dp(5), uiUtils.dp(1));
        return textView;
    }

    /**
     * Shared base for both chip kinds: wrap-content size, default item text size and secondary
     * text colour. The spans set by the add* helpers override that colour for their ranges.
     */
    private TextView createTemplateTextView(Context context, CharSequence sequence) {
        UiUtils uiUtils = UiUtils.instance;
        TextView tv = new TextView(context);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText(sequence);
        tv.setTextSize(uiUtils.getDimension(context, R.dimen.textSizeForItem));
        tv.setTextColor(uiUtils.getColor(context, R.attr.colorSecondaryText));
        return tv;
    }

    private TextView createTextView(Context context, CharSequence sequence) {
        TextView tv = createTemplateTextView(context, sequence);
        UiUtils uiUtils = UiUtils.instance;
        tv.setPaddingRelative(uiUtils.dp(5), uiUtils.dp(5), uiUtils.dp(5), uiUtils.dp(5));

        return tv;
    }

    /**
     * Registers the chip as unchecked, then toggles its state on each click, redraws its
     * background and notifies the listener. It only acts when the clicked view is still in the
     * map.
     */
    private void rememberExampleTextView(TextView txtView, Example example) {
        mTextViewTranslations.put(txtView, new TextViewState(false, example));

        txtView.setOnClickListener(v -> {
            TextView currentTextView = (TextView) v;
            TextViewState state = mTextViewTranslations.get(currentTextView);
            if (state != null) {
                state.checked = !state.checked;
                updateTranslationField(currentTextView);
                if (mListener != null) {
                    mListener.OnCheckedTranslation();
                }
            }
        });

    }

    /**
     * Same toggle behaviour as for example chips, but the stored state carries the
     * WordTranslation, so getCheckedTranslations puts it in translations rather than examples.
     */
    private void rememberTranslationTextView(TextView txtView, WordTranslation wordTranslation) {
        mTextViewTranslations.put(txtView, new TextViewState(false, wordTranslation));
        txtView.setOnClickListener(v -> {
            TextView currentTextView = (TextView) v;
            TextViewState state = mTextViewTranslations.get(currentTextView);
            if (state != null) {
                state.checked = !state.checked;
                updateTranslationField(currentTextView);
                if (mListener != null) {
                    mListener.OnCheckedTranslation();
                }
            }
        });

    }

    private boolean showExample() {
        PreferenceParams preferenceParams = PreferenceParams.getInstance();
        return preferenceParams.getParamBoolean(PreferenceParams.Types.YANDEX_TRANSLATION_DIALOG_SHOW_EXAMPLES);
    }

    /**
     * Stores the speaker, language pair and sub-translation that the click handlers and
     * updateSpeakIcon read later, then adds chips to the flexbox and examples layout. It depends
     * on init() having bound those layouts.
     */
    public void build(int row, WordTranslation wordTranslation, SubTranslation subTranslation, ISpeakable speakable, LanguagePair languagePair) {
        mSpeakable = speakable;
        mLanguagePair = languagePair;
        mSubTranslation = subTranslation;
        mTextViewTranslations.clear();
        // The main chip gets a comma only when sub-translations will follow it.
        boolean needComma = mSubTranslation != null && !mSubTranslation.c.isEmpty() ? true : false;

        {
            CharSequence mainTranslation = buildWord(wordTranslation, needComma);
            TextView txtView = createTextView(getContext(), mainTranslation);
            rememberTranslationTextView(txtView, wordTranslation);
            mFlexBoxLayoutTranslations.addView(txtView);
        }
        boolean isExample = false;

        if (mSubTranslation != null) {
            // The comma goes on all but the last sub-chip. With three entries, i=0 and i=1 get one
            // and i=2 does not, so with the main chip the row reads "main, s0, s1, s2".
            for (int i = 0; i < mSubTranslation.c.size(); ++i) {
                WordTranslation word = mSubTranslation.c.get(i);
                needComma = i < mSubTranslation.c.size() - 1;
                CharSequence sequence = buildWord(word, needComma);
                TextView txtView = createTextView(getContext(), sequence);
                rememberTranslationTextView(txtView, word);
                mFlexBoxLayoutTranslations.addView(txtView);
            }

            // Examples are added only when the preference is on and the b list is not empty;
            // isExample then stays true and keeps the root's bottom padding.
            if (showExample() && UiUtils.instance.isNotEmpty(mSubTranslation.b)) {
                isExample = mSubTranslation.b.isEmpty() ? false : true;
                for (Example example : mSubTranslation.b) {
                    CharSequence sequence = buildExample(example);
                    TextView txtView = createExampleTextView(getContext(), sequence);
                    rememberExampleTextView(txtView, example);
                    mLinearLayoutExamples.addView(txtView);
                }
            }

        }

        // With no example lines below, the root's bottom padding is set to 0 and the other three
        // sides keep their current values.
        if (!isExample) {
            mLinearLayoutRoot.setPaddingRelative(mLinearLayoutRoot.getPaddingStart(),
                    mLinearLayoutRoot.getPaddingTop(), mLinearLayoutRoot.getPaddingEnd(), 0);
        }
        mTextViewNoTts.setText(String.valueOf(row));
        mLinearLayoutRoot.invalidate();
        mFlexBoxLayoutTranslations.invalidate();
        mLinearLayoutExamples.invalidate();
        // Run last because it needs the mLanguagePair and mSpeakable stored above.
        updateSpeakIcon();
    }

    /**
     * Collects every checked chip's payload by kind, in HashMap iteration order rather than
     * on-screen order. It returns the same instance on every call, so a caller holding an earlier
     * result sees it refilled.
     */
    public CheckedTranslations getCheckedTranslations() {
        mCheckedTranslations.clear();
        for (Map.Entry<TextView, TextViewState> item : mTextViewTranslations.entrySet()) {
            if (item.getValue().checked) {
                if (item.getValue().isWordTranslation()) {
                    mCheckedTranslations.translations.add(item.getValue().wordTranslation);
                }
                if (item.getValue().isExample()) {
                    mCheckedTranslations.examples.add(item.getValue().example);
                }
            }
        }
        return mCheckedTranslations;
    }

    /**
     * Inflates the row layout with this view as parent and attached, so the findViewById lookups
     * that follow resolve against this view's own children.
     */
    protected void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_yandex_translation_translation, this, true);
        mTextViewTranslation = (TextView) findViewById(R.id.textview_translation);
        mImageViewSay = (ImageView) findViewById(R.id.imageview_say);
        mTextViewNoTts = (TextView) findViewById(R.id.textview_no_tts);
        mFlexBoxLayoutTranslations = (FlexboxLayout) findViewById(R.id.flexboxlayout_translations);
        mLinearLayoutExamples = (LinearLayout) findViewById(R.id.linearlayout_examples);
        mLinearLayoutRoot = (LinearLayout) findViewById(R.id.linearlayout_root);
        // Joins the non-empty c of every word chip with ", " in map iteration order and speaks the
        // result in the pair's second language. It does nothing before build() has run or when no
        // word text exists.
        mImageViewSay.setOnClickListener((v) -> {
            if (mSpeakable != null && !mTextViewTranslations.isEmpty()) {
                StringBuilder build = new StringBuilder();
                for (TextViewState state : mTextViewTranslations.values()) {
                    if (state.isWordTranslation() && UiUtils.instance.isNotEmpty(state.wordTranslation.c)) {
                        if (build.length() > 0) build.append(", ");
                        build.append(state.wordTranslation.c);
                    }
                }
                if (build.length() > 0) {
                    mSpeakable.onSpeak(build.toString(), mLanguagePair.getLanguage(LanguagePosition.SECOND));
                }
            }
        });
    }

    public void setOnCheckedTranslationListener(OnCheckedTranslationListener listener) {
        mListener = listener;
    }

    protected void setText(CharSequence sequence) {
        if (mTextViewTranslation != null) {
            mTextViewTranslation.setText(sequence);
        }
    }

    /**
     * Starts with the speak icon hidden and the row number shown; the icon appears only when a
     * pair and speaker exist and the pair's second language is the one matching the
     * native-language preference.
     */
    protected void updateSpeakIcon() {
        mImageViewSay.setVisibility(GONE);
        mTextViewNoTts.setVisibility(VISIBLE);
        if (mLanguagePair != null && mSpeakable != null) {
            PreferenceParams preferenceParams = PreferenceParams.getInstance();
            Language native_ = preferenceParams.getNativeLanguage();
            if (mLanguagePair.containsLanguage(native_)) {
                Language language = mLanguagePair.findLanguage(native_);
                // Languages are compared by id, not by reference, and the speaker must also report
                // that it can speak that language.
                if (language != null && mLanguagePair.getLanguage(LanguagePosition.SECOND).getId() == language.getId()) {
                    if (mSpeakable.canSpeakOnLanguage(language)) {
                        mImageViewSay.setVisibility(VISIBLE);
                        mTextViewNoTts.setVisibility(GONE);
                    }
                }
            }
        }

    }

    /**
     * The selected drawable marks a checked chip and clearing the background marks an unchecked
     * one; views not in the map are left unchanged.
     */
    protected void updateTranslationField(TextView currentTextView) {
        TextViewState state = mTextViewTranslations.get(currentTextView);
        if (state != null) {
            if (state.checked) {
                currentTextView.setBackground(getContext().getDrawable(R.drawable.translation_yandex_selected_style));
            } else {
                currentTextView.setBackground(null);
            }
        }
    }

    /**
     * Like the other two constructors it calls init(), so child views are bound however the view
     * is created.
     */
    public YandexTranslationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public YandexTranslationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
}
