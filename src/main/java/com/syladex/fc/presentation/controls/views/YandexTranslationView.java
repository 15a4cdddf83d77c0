/*
 * Renders one numbered translation entry: a main word and its sub translations as tappable chips
 * in a flexbox, optional usage examples below them, and a speak icon. build fills the view from
 * the data and records a TextViewState for each TextView it creates in a shared map. The click
 * listener's static entry points toggle those states, repaint the background and notify the
 * OnCheckedTranslationListener, and getCheckedTranslations later reads the same map. Speaking
 * joins the word texts from the map and hands them to the ISpeakable in the pair's second
 * language. Until build has run, the map is empty, so speaking does nothing and no selections are
 * returned.
 */
package com.syladex.fc.presentation.controls.views;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.syladex.fc.R;
import com.syladex.fc.infrastructure.helpers.languages.GenderHelper;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.controls.interfaces.OnCheckedTranslationListener;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.interfaces.ISpeakable;

import app.util2.AppUtilsKt;
import app.util2.Localizer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import app.grammar.Gender;
import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import com.syladex.fc.base.sqlite.IndexType;

import translation.Example;
import translation.SubTranslation;
import translation.WordTranslation;

public class YandexTranslationView extends LinearLayout {
    /**
     * Selection state of one tappable TextView; each constructor fills exactly one of
     * wordTranslation and example and sets the other to null, so isWordTranslation and isExample
     * tell the two kinds apart.
     */
    public static class TextViewState {
        public boolean checked;
        public WordTranslation wordTranslation;
        public Example example;

        public boolean isExample() {
            return example != null;
        }

        public boolean isWordTranslation() {
            return wordTranslation != null;
        }

        public TextViewState(boolean checked, WordTranslation wordTranslation) {
            this.checked = checked;
            this.example = null;
            this.wordTranslation = wordTranslation;
        }

        public TextViewState(boolean checked, Example example) {
            this.checked = checked;
            this.example = example;
            this.wordTranslation = null;
        }
    }

    private TextView mTextViewTranslation = null;
    private ImageView mImageViewSay = null;
    private TextView mTextViewNoTts = null;
    private FlexboxLayout mFlexBoxLayoutTranslations = null;
    private LinearLayout mLinearLayoutExamples = null;
    /**
     * Every TextView created by build maps to its state here; it is a HashMap, so iterating it for
     * speaking or for collecting selections does not follow the on-screen order.
     */
    private Map<TextView, TextViewState> mTextViewTranslations = new HashMap<>();
    /**
     * A single instance that getCheckedTranslations clears and refills on each call, so a result
     * held by a caller changes on the next call.
     */
    private CheckedTranslations mCheckedTranslations = new CheckedTranslations();
    private ISpeakable mSpeakable = null;
    private LanguagePair2 mLanguagePair = null;
    private SubTranslation mSubTranslation = null;
    private LinearLayout mLinearLayoutRoot = null;
    /**
     * Optional; the toggles notify it only when it has been set.
     */
    private OnCheckedTranslationListener mListener = null;

    public YandexTranslationView(Context context) {
        super(context);
        init(context);
    }

    public YandexTranslationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YandexTranslationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called by each constructor; inflates the layout with this view as parent and attaches it,
     * then looks up the children the other methods use.
     */
    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_yandex_translation_translation, this, true);
        mTextViewTranslation = findViewById(R.id.textview_translation);
        mImageViewSay = findViewById(R.id.imageview_say);
        mTextViewNoTts = findViewById(R.id.textview_no_tts);
        mFlexBoxLayoutTranslations = findViewById(R.id.flexboxlayout_translations);
        mLinearLayoutExamples = findViewById(R.id.linearlayout_examples);
        mLinearLayoutRoot = findViewById(R.id.linearlayout_root);
        // Type 2 is neither 0 nor 1, so the listener routes it to onSayClick.
        mImageViewSay.setOnClickListener(new YandexTranslationClickListener(this, 2));
    }

    public void setOnCheckedTranslationListener(OnCheckedTranslationListener listener) {
        mListener = listener;
    }

    public void setText(CharSequence text) {
        if (mTextViewTranslation != null) {
            mTextViewTranslation.setText(text);
        }
    }

    /**
     * Starts from the hidden state (icon gone, entry number shown instead) and reveals the icon
     * only if every check passes: pair and speaker are set, the pair covers the native language, a
     * match is found and the speaker supports that language.
     */
    public void updateSpeakIcon() {
        mImageViewSay.setVisibility(GONE);
        mTextViewNoTts.setVisibility(VISIBLE);
        if (mLanguagePair != null && mSpeakable != null) {
            LanguageType uiLang = getPreferences().getNativeLanguage();
            if (mLanguagePair.isCovered(uiLang)) {
                LanguageType language = mLanguagePair.findMatch(uiLang);
                if (language != null) {
                    LanguageType secondLanguage = mLanguagePair.getBySlot(IndexType.SECOND);
                    // speaking is offered only when the second language of the pair matches the native one
                    if (secondLanguage.id == language.id && mSpeakable.canSpeakOnLanguage(language)) {
                        mImageViewSay.setVisibility(VISIBLE);
                        mTextViewNoTts.setVisibility(GONE);
                    }

                }
            }
        }
    }

    /**
     * Applies the selected drawable to a checked view and clears the background otherwise; views
     * not in the map are left untouched.
     */
    public void updateTranslationField(TextView textView) {
        TextViewState textViewState = mTextViewTranslations.get(textView);
        if (textViewState != null) {
            if (textViewState.checked) {
                textView.setBackground(getContext().getDrawable(R.drawable.translation_yandex_selected_style));
            } else {
                textView.setBackground(null);
            }

        }
    }

    /**
     * Static entry points for the click listener, because the toggle and speak methods they call
     * are private.
     */
    public static void onTranslationTextClick(YandexTranslationView view, View v) {
        view.toggleTranslationChecked(v);
    }

    public static void onExampleTextClick(YandexTranslationView view, View v) {
        view.toggleExampleChecked(v);
    }

    public static void onSayClick(YandexTranslationView view, View v) {
        view.speakWordTranslations(v);
    }

    /**
     * Flips the stored flag before notifying the listener, so a call to getCheckedTranslations
     * from OnCheckedTranslation already sees the change; views with no stored state are ignored.
     */
    private void toggleTranslationChecked(View view) {
        TextView textView = (TextView) view;
        TextViewState textViewState = mTextViewTranslations.get(textView);
        if (textViewState != null) {
            textViewState.checked = !textViewState.checked;
            updateTranslationField(textView);
            if (mListener != null) {
                mListener.OnCheckedTranslation();
            }
        }
    }

    /**
     * Same steps as toggleTranslationChecked; example views are found because they are stored in
     * the same map as word chips.
     */
    private void toggleExampleChecked(View view) {
        TextView textView = (TextView) view;
        TextViewState textViewState = mTextViewTranslations.get(textView);
        if (textViewState != null) {
            textViewState.checked = !textViewState.checked;
            updateTranslationField(textView);
            if (mListener != null) {
                mListener.OnCheckedTranslation();
            }
        }
    }

    /**
     * New entries start unchecked; listener type 0 leads back to toggleTranslationChecked.
     */
    private void rememberTranslationTextView(TextView textView, WordTranslation wordTranslation) {
        mTextViewTranslations.put(textView, new TextViewState(false, wordTranslation));
        textView.setOnClickListener(new YandexTranslationClickListener(this, 0));
    }

    /**
     * New entries start unchecked; listener type 1 leads back to toggleExampleChecked.
     */
    private void rememberExampleTextView(TextView textView, Example example) {
        mTextViewTranslations.put(textView, new TextViewState(false, example));
        textView.setOnClickListener(new YandexTranslationClickListener(this, 1));
    }

    /**
     * Appends the word in the secondary text color, preceded by a space only when text already
     * exists; an empty word leaves the text unchanged.
     */
    private CharSequence addWord(CharSequence initial, WordTranslation wordTranslation) {
        if (!AppUtilsKt.isEmptyString(wordTranslation.word)) {
            SpannableString spannableString = new SpannableString(wordTranslation.word);
            final int color = AppUtilsKt.getThemeColor(getContext(), R.attr.colorSecondaryText);
            spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), 0);
            spannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0, wordTranslation.word.length(), 0);
            if (initial.length() == 0) {
                initial = spannableString;
            } else {
                initial = TextUtils.concat(initial, " ", spannableString);
            }
        }
        return initial;
    }

    /**
     * Appends the gender label in italics, colored only when the gender helper returns a color;
     * nothing is added without a gender or when the label ends up empty.
     */
    private CharSequence addGender(CharSequence initial, WordTranslation wordTranslation) {
        if(wordTranslation.gender != null) {
            String gender = wordTranslation.gender.abbreviation;
            LanguageType secondLanguage = mLanguagePair.getBySlot(IndexType.SECOND);
            Map<Gender, String> mGenderNames = getGenderHelper().getGendersForLanguage(secondLanguage);
            // prefer the language-specific gender name when one is available
            if (!AppUtilsKt.isEmptyMap(mGenderNames)) {
                gender = mGenderNames.get(wordTranslation.gender);
            }
            if (!AppUtilsKt.isEmptyString(gender)) {
                SpannableString spannableString = new SpannableString(gender);
                Integer color = getGenderHelper().getGenderColor(wordTranslation.gender);
                spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, gender.length(), 0);
                if (color != null)
                    spannableString.setSpan(new ForegroundColorSpan(color), 0, gender.length(), 0);
                if (initial.length() == 0) {
                    initial = spannableString;
                } else {
                    initial = TextUtils.concat(initial, " ", spannableString);
                }
            }
        }
        return initial;
    }

    /**
     * Appends the comment in parentheses at 90 percent size, light italic and disabled color; a
     * comment "informal" adds " (informal)".
     */
    private CharSequence addComment(CharSequence initial, WordTranslation wordTranslation) {
        if (!AppUtilsKt.isEmptyString(wordTranslation.comment)) {
            String text = "(" + wordTranslation.comment + ")";
            SpannableString spannableString = new SpannableString(text);
            final int color = AppUtilsKt.getThemeColor(getContext(), R.attr.colorDisabledText);
            spannableString.setSpan(new RelativeSizeSpan(0.9f), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), 0);
            spannableString.setSpan(new TypefaceSpan("sans-serif-light"), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(color), 0, text.length(), 0);
            initial = TextUtils.concat(initial, " ", spannableString);
        }
        return initial;
    }

    /**
     * Appends the comma with no space before it, so "casa" becomes "casa,".
     */
    private CharSequence addComma(CharSequence initial) {
        SpannableString spannableString = new SpannableString(",");
        final int color = AppUtilsKt.getThemeColor(getContext(), R.attr.colorSecondaryText);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, 1, 0);
        initial = TextUtils.concat(initial, spannableString);
        return initial;
    }

    /**
     * Joins text and translation with " - ", so "hola" and "hello" give "hola - hello"; toString
     * drops any styling the parts carried before the whole string gets the disabled color.
     */
    private CharSequence addExample(CharSequence initial, Example example) {
        if (example != null) {
            CharSequence newInitial = TextUtils.concat(example.text, " - ", example.translation);
            SpannableString spannableString = new SpannableString(newInitial.toString());
            final int color = AppUtilsKt.getThemeColor(getContext(), R.attr.colorDisabledText);
            spannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0, spannableString.length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), 0);
            if (initial.length() == 0) {
                initial = spannableString;
            } else {
                initial = TextUtils.concat(initial, " ", spannableString);
            }
        }
        return initial;
    }

    /**
     * Builds the chip text in a fixed order: word, gender, comment, then the optional comma; word
     * "casa" with comment "house", no gender and the flag set gives "casa (house),".
     */
    private CharSequence buildWord(WordTranslation wordTranslation, boolean strictFlexboxLayout) {
        CharSequence word = "";
        word = addWord(word, wordTranslation);
        word = addGender(word, wordTranslation);
        word = addComment(word, wordTranslation);
        if (strictFlexboxLayout) {
            word = addComma(word);
        }
        return word;
    }

    /**
     * Starts from empty text, so addExample adds no leading space.
     */
    private CharSequence buildExample(Example example) {
        CharSequence exampleText = "";
        exampleText = addExample(exampleText, example);
        return exampleText;
    }

    /**
     * Chip style: 5 dp padding on every side.
     */
    private TextView createTextView(Context context, CharSequence text) {
        TextView textView = createTemplateTextView(context, text);
        final int cs = AppUtilsKt.dpToPx(5);
        textView.setPaddingRelative(cs, cs, cs, cs);
        return textView;
    }

    /**
     * Example rows use the example text size, italic in the localized font family, and 5 dp
     * horizontal but only 1 dp vertical padding, so the rows sit close together.
     */
    private TextView createExampleTextView(Context context, CharSequence text) {
        TextView textView = createTemplateTextView(context, text);
        textView.setTextSize(AppUtilsKt.getDimensionDp(context, R.dimen.textSizeForSampleItem));
        int style = Typeface.ITALIC;
        textView.setTypeface(Typeface.create(getLocalizer().getString(R.string.font_family_for_sample), style));
        final int cs = AppUtilsKt.dpToPx(5);
        final int rs = AppUtilsKt.dpToPx(1);
        textView.setPaddingRelative(cs, rs, cs, rs);
        return textView;
    }

    /**
     * Shared base for both kinds: wrap-content size, item text size and secondary text color; the
     * callers then set what differs.
     */
    private TextView createTemplateTextView(Context context, CharSequence text) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText(text);
        textView.setTextSize(AppUtilsKt.getDimensionDp(context, R.dimen.textSizeForItem));
        textView.setTextColor(AppUtilsKt.getThemeColor(context, R.attr.colorSecondaryText));
        return textView;
    }

    /**
     * The dependency getters cast the application context to MainApplication, so any other
     * Application class makes them throw ClassCastException.
     */
    private PreferenceParams getPreferences() {
        MainApplication app = (MainApplication) getContext().getApplicationContext();
        return app.getDependencies().getPreferences();
    }

    private GenderHelper getGenderHelper() {
        MainApplication app = (MainApplication) getContext().getApplicationContext();
        return app.getDependencies().getInfrastructure().getHelpers().getGenderHelper();
    }

    /**
     * Preference that decides whether build adds example rows at all.
     */
    private boolean showExample() {
        return getPreferences().getParamBoolean(PreferenceParams.Types.YANDEX_TRANSLATION_DIALOG_SHOW_EXAMPLES);
    }

    private Localizer getLocalizer() {
        MainApplication app = (MainApplication) getContext().getApplicationContext();
        return app.getDependencies().getLocalizer();
    }

    /**
     * Fills the view for entry number num; the speaker and pair are stored first because
     * updateSpeakIcon at the end and later clicks read them, and clearing the map means only the
     * TextViews created by this call are tracked.
     */
    public void build(int num, WordTranslation wordTranslation, SubTranslation subTranslation, ISpeakable speakable, LanguagePair2 languagePair) {
        mSpeakable = speakable;
        mLanguagePair = languagePair;
        mSubTranslation = subTranslation;
        mTextViewTranslations.clear();
        // The main word needs a trailing comma only when sub translations follow it.
        boolean strictFlexboxLayout = mSubTranslation != null && !mSubTranslation.translations.isEmpty();
        boolean isExamplesAdded = false;
        // The main word always gets a chip, placed before any sub translation.
        TextView textView = createTextView(getContext(), buildWord(wordTranslation, strictFlexboxLayout));
        rememberTranslationTextView(textView, wordTranslation);
        mFlexBoxLayoutTranslations.addView(textView);
        if (mSubTranslation != null) {
            // With two sub translations the row reads "main, sub1, sub2": the main chip and sub1
            // carry commas and the last chip does not.
            for (int i = 0; i < mSubTranslation.translations.size(); i++) {
                WordTranslation subTranslationTranslation = mSubTranslation.translations.get(i);
                // every sub translation but the last one is followed by a comma
                CharSequence translation = buildWord(subTranslationTranslation, i < mSubTranslation.translations.size() - 1);
                TextView subTextView = createTextView(getContext(), translation);
                rememberTranslationTextView(subTextView, subTranslationTranslation);
                mFlexBoxLayoutTranslations.addView(subTextView);
            }
            // Examples are added only when the preference is on and the list is non-empty;
            // isExamplesAdded records this for the padding step below.
            if (showExample() && AppUtilsKt.isNotEmptyCollection(mSubTranslation.examples)) {
                isExamplesAdded = !mSubTranslation.examples.isEmpty();
                for (Example example : mSubTranslation.examples) {
                    TextView exampleTextView = createExampleTextView(getContext(), buildExample(example));
                    rememberExampleTextView(exampleTextView, example);
                    mLinearLayoutExamples.addView(exampleTextView);
                }
            }
        }
        // without examples the bottom padding of the root is removed
        if (!isExamplesAdded) {
            mLinearLayoutRoot.setPaddingRelative(mLinearLayoutRoot.getPaddingStart(), mLinearLayoutRoot.getPaddingTop(), mLinearLayoutRoot.getPaddingEnd(), 0);
        }
        // The number goes into the no-TTS text, which updateSpeakIcon shows whenever the speak
        // icon is hidden.
        mTextViewNoTts.setText(String.valueOf(num));
        // Requests a redraw of all three containers after the children have been added.
        mLinearLayoutRoot.invalidate();
        mFlexBoxLayoutTranslations.invalidate();
        mLinearLayoutExamples.invalidate();
        updateSpeakIcon();
    }

    /**
     * Joins the words of every tracked word translation, checked or not, with ", ", skipping
     * examples and empty words; "dog" and "hound" give "dog, hound", spoken in the pair's second
     * language, and nothing is spoken when no word remains.
     */
    private void speakWordTranslations(View v) {
        if (mSpeakable != null && !mTextViewTranslations.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            Collection<TextViewState> collection = mTextViewTranslations.values();
            for (TextViewState value : collection) {
                if (value.isWordTranslation() && AppUtilsKt.isNotEmptyString(value.wordTranslation.word)) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(value.wordTranslation.word);
                }
            }
            if (sb.length() > 0) {
                mSpeakable.onSpeak(sb.toString(), mLanguagePair.getBySlot(IndexType.SECOND));
            }
        }
    }

    /**
     * Walks the map and copies each checked state's word translation or example into the matching
     * list of the reused mCheckedTranslations; list order follows the HashMap, not the screen.
     */
    public CheckedTranslations getCheckedTranslations() {
        mCheckedTranslations.clear();
        for (Map.Entry<TextView, TextViewState> entry : mTextViewTranslations.entrySet()) {
            if (entry.getValue().checked) {
                if (entry.getValue().isWordTranslation()) {
                    mCheckedTranslations.translations.add(entry.getValue().wordTranslation);
                }
                if (entry.getValue().isExample()) {
                    mCheckedTranslations.examples.add(entry.getValue().example);
                }
            }
        }
        return mCheckedTranslations;
    }
}
