/*
 * Builds a dictionary article: a header line describing the source word, with one category view
 * per translation category below it. build stores the translation, speakable and language pair,
 * then calls rebuild. rebuild clears the old categories, composes the header by passing an empty
 * string through addWord, addTranscription, addPofs, addGender and addGenetiveAndPlural, and adds
 * a category view for each category. Category views report check toggles through
 * OnCheckedTranslation, which this view forwards to its own listener. getCheckedTranslations
 * gathers the checked state from all category views on demand.
 */
package com.syladex.fc.controls.traslation;

import I2.Translation;
import I2.TranslationCategory;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.helpers.GenderHelper;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.presentation.interfaces.ISpeakable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import z2.Gender;
import z2.Language;
import z2.LanguagePair;
import z2.LanguageSide;
import z2.PartOfSpeech;

public class YandexTranslationArticleView extends LinearLayout implements OnCheckedTranslationListener {
    private Translation mTranslation = null;
    /**
     * Mirrors the category children of mLinearLayoutRoot in the order they were added;
     * clearCategories empties both together.
     */
    private List<YandexTranslationCategoryView> mCategories = new ArrayList<>();
    /**
     * A single instance is reused by every getCheckedTranslations call, so a caller holding an
     * earlier result sees it refilled.
     */
    private CheckedTranslations mCheckedTranslations = new CheckedTranslations();
    private ISpeakable mSpeakable = null;
    private LanguagePair mLanguagePair = null;
    private LinearLayout mLinearLayoutRoot;
    private TextView mTextViewWord;
    private ImageView mImageViewSay;
    private OnCheckedTranslationListener mListener = null;

    public YandexTranslationArticleView(Context context) {
        super(context);
        init(context);
    }

    public YandexTranslationArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YandexTranslationArticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Receives toggles from child category views and passes them on unchanged, so a tap deep
     * inside a translation row reaches the article's owner.
     */
    public void OnCheckedTranslation() {
        if (mListener != null) {
            mListener.OnCheckedTranslation();
        }
    }

    /**
     * Skips null categories, and does nothing if the layout lacks the translations container. The
     * child is added to the layout and the list before build runs. This view then registers as the
     * child's listener so its toggles bubble up.
     */
    public void addCategory(TranslationCategory category) {
        if (category == null) return;
        if (this.mLinearLayoutRoot == null) return;

        YandexTranslationCategoryView translationView = new YandexTranslationCategoryView(this.getContext());
        translationView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        mLinearLayoutRoot.addView(translationView);
        mCategories.add(translationView);
        translationView.build(category, mSpeakable, mLanguagePair);
        translationView.setOnCheckedTranslationListener(this);
    }

    /**
     * Appends the gender only when it is gendered and the FIRST-side language's gender map has a
     * non-empty entry for it. Unlike the single-translation view, there is no fallback to the
     * gender's own label, and the text is colored but not italic.
     */
    protected CharSequence addGender(CharSequence text, Translation translation) {
        SpannableString sString = null;
        if ((translation.gender != null) && translation.gender.isGendered()) {
            Map<Gender, String> genders = GenderHelper.getGendersForLanguage(
                    this.mLanguagePair.getLanguage(LanguageSide.FIRST));
            if (!U2.Utils.INSTANCE.isEmpty(genders)) {
                String genderString = genders.get(translation.gender);
                if (!U2.Utils.INSTANCE.isEmpty(genderString)) {
                    Integer color = GenderHelper.getGenderColor(
                            this.getContext(), translation.gender);
                    sString = new SpannableString(genderString);
                    if (color != null) {
                        sString.setSpan(new ForegroundColorSpan(color), 0, genderString.length(), 0);
                    }
                }
            }
            if (sString != null) {
                text = TextUtils.concat(text, " ", sString);
            }
        }
        return text;
    }

    /**
     * Adds two spaces when either form exists, then a further space and the genitive, or the
     * plural only when there is no genitive. The extra form therefore sits three spaces after the
     * previous piece, at 90% size in the disabled-text color. A noun with both forms shows only
     * its genitive.
     */
    protected CharSequence addGenetiveAndPlural(CharSequence text, Translation translation) {
        if (!U2.Utils.INSTANCE.isEmpty(translation.genitive)
                || !U2.Utils.INSTANCE.isEmpty(translation.plural)) {
            text = TextUtils.concat(text, "  ");
        }

        if (!U2.Utils.INSTANCE.isEmpty(translation.genitive)) {
            String genitiveText = translation.genitive;
            SpannableString sString = new SpannableString(genitiveText);
            int color = U2.Utils.INSTANCE.getThemeColor(getContext(), R.attr.colorDisabledText);

            sString.setSpan(new RelativeSizeSpan(0.9f), 0, genitiveText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sString.setSpan(new ForegroundColorSpan(color), 0, genitiveText.length(), 0);
            text = TextUtils.concat(text, " ", sString);
        } else if (!U2.Utils.INSTANCE.isEmpty(translation.plural)) {
            String pluralText = translation.plural;
            SpannableString sString = new SpannableString(pluralText);
            int color = U2.Utils.INSTANCE.getThemeColor(getContext(), R.attr.colorDisabledText);

            sString.setSpan(new RelativeSizeSpan(0.9f), 0, pluralText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sString.setSpan(new ForegroundColorSpan(color), 0, pluralText.length(), 0);
            text = TextUtils.concat(text, " ", sString);
        }
        return text;
    }

    /**
     * Adds the part-of-speech abbreviation in the progress-bar label color; a null part of speech
     * or NONE leaves the text unchanged.
     */
    protected CharSequence addPofs(CharSequence text, Translation translation) {
        if ((translation.partOfSpeech != null) && (translation.partOfSpeech != PartOfSpeech.NONE)) {
            String pofsText = translation.partOfSpeech.getAbbr();
            SpannableString sString = new SpannableString(pofsText);
            int color = U2.Utils.INSTANCE.getThemeColor(getContext(), R.attr.colorProgressBarLabelText);

            sString.setSpan(new ForegroundColorSpan(color), 0, pofsText.length(), 0);
            text = TextUtils.concat(text, " ", sString);
        }
        return text;
    }

    /**
     * Wraps the transcription in square brackets and colors it with the secondary-text color.
     */
    protected CharSequence addTranscription(CharSequence text, Translation translation) {
        if (!U2.Utils.INSTANCE.isEmpty(translation.transcription)) {
            String transcriptionText = "[" + translation.transcription + "]";
            SpannableString sString = new SpannableString(transcriptionText);
            int color = U2.Utils.INSTANCE.getThemeColor(getContext(), R.attr.colorSecondaryText);

            sString.setSpan(new ForegroundColorSpan(color), 0, transcriptionText.length(), 0);
            text = TextUtils.concat(text, " ", sString);
        }
        return text;
    }

    /**
     * Checks the string form of the incoming text for emptiness, so the word is placed first
     * without a separator.
     */
    protected CharSequence addWord(CharSequence text, Translation translation) {
        if (!U2.Utils.INSTANCE.isEmpty(translation.text)) {
            String wordText = translation.text;
            SpannableString sString = new SpannableString(wordText);
            int color = U2.Utils.INSTANCE.getThemeColor(getContext(), R.attr.colorText);
            sString.setSpan(new ForegroundColorSpan(color), 0, wordText.length(), 0);
            if (U2.Utils.INSTANCE.isEmpty(text.toString())) {
                text = sString;
            } else {
                text = TextUtils.concat(text, " ", sString);
            }
        }
        return text;
    }

    public void build(Translation translation, ISpeakable speakable, LanguagePair languagePair) {
        this.mTranslation = translation;
        this.mSpeakable = speakable;
        this.mLanguagePair = languagePair;
        rebuild();
    }

    /**
     * The list is cleared only together with the views, so it never holds children that are no
     * longer in the layout.
     */
    public void clearCategories() {
        if (this.mLinearLayoutRoot != null) {
            mLinearLayoutRoot.removeAllViews();
            mCategories.clear();
        }
    }

    /**
     * Refills the shared holder on every call with each category's checked set, in display order,
     * so the result reflects the current taps rather than a stored snapshot.
     */
    public CheckedTranslations getCheckedTranslations() {
        this.mCheckedTranslations.clear();
        for (YandexTranslationCategoryView view : this.mCategories) {
            this.mCheckedTranslations.add(view.getCheckedTranslations());
        }
        return this.mCheckedTranslations;
    }

    public Translation getTranslation() {
        return mTranslation;
    }

    /**
     * The inflated layout must provide the translations container, the word text and the speak
     * icon; rebuild and updateSpeakIcon use the word text and icon directly.
     */
    protected void init(Context context) {
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(inflater);
        li.inflate(R.layout.layout_translation, this, true);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        mLinearLayoutRoot = this.findViewById(R.id.linearlayout_translations);
        mTextViewWord = this.findViewById(R.id.textview_word);
        mImageViewSay = this.findViewById(R.id.imageview_say);
        final YandexTranslationArticleView self = this;

        // Speaks the article's source text in the FIRST-side language, the same side that
        // updateSpeakIcon checks.
        mImageViewSay.setOnClickListener(
                view -> {
                    if (     (self.mSpeakable != null)
                            && (self.mTranslation != null)
                            && (!U2.Utils.INSTANCE.isEmpty(self.mTranslation.text))) {
                        self.mSpeakable.onSpeak(self.mTranslation.text, self.mLanguagePair.getLanguage(LanguageSide.FIRST));
                    }
                }
        );
        mCategories.clear();
    }

    /**
     * Clearing first means repeated calls replace the categories instead of duplicating them. With
     * a null translation the categories are removed, but the header keeps its previous text.
     */
    public void rebuild() {
        this.clearCategories();
        if (mTranslation != null) {
            // The header reads: word, [transcription], part of speech, gender, then the genitive
            // or plural form; each piece drops out when absent.
            CharSequence translationText = this.addGenetiveAndPlural(
                    this.addGender(
                            this.addPofs(
                                    this.addTranscription(
                                            this.addWord("", mTranslation),
                                            mTranslation),
                                    mTranslation),
                            mTranslation), mTranslation);
            mTextViewWord.setText(translationText);

            for (TranslationCategory category : mTranslation.categories) {
                this.addCategory(category);
            }
        }
        this.updateSpeakIcon();
    }

    public void setOnCheckedTranslationListener(OnCheckedTranslationListener listener) {
        this.mListener = listener;
    }

    /**
     * Follows the single-translation view's rule, but for the FIRST side and with no no-TTS label.
     * The icon shows only when the pair contains the native language, the other language is on the
     * FIRST side, and the speakable supports it.
     */
    protected void updateSpeakIcon() {
        mImageViewSay.setVisibility(GONE);
        if ((mLanguagePair != null) && (mSpeakable != null)) {
            Language langNative = PreferenceParams.getInstance().getNativeLanguage();
            if (mLanguagePair.containsLanguage(langNative)) {
                Language langOther = mLanguagePair.getOtherLanguage(langNative);
                if (langOther != null) {
                    if ((mLanguagePair.getLanguage(LanguageSide.FIRST).getId() == langOther.getId())
                            && mSpeakable.canSpeakOnLanguage(langOther)) {
                        mImageViewSay.setVisibility(VISIBLE);
                    }
                }
            }
        }
    }
}
