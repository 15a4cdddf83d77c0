/*
 * Builds the article view for one looked-up headword: a header line of styled spans (word, gender
 * label, transcription) and, below it, one TranslationCategoryView per category of the
 * Translation. Constructors only inflate the layout, and build must be called afterwards to store
 * the speakable and language pair, fill the header, create the category views and set the speak
 * button. The stored speakable and pair are handed down to every category view, which passes them
 * to each TranslationView. Check events travel upward from TranslationView through the category
 * view to this view's listener. getCheckedTranslations walks back down the same tree to collect
 * the selected translations.
 */
package com.syladex.fc.presentation.controls.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.syladex.fc.R;
import com.syladex.fc.infrastructure.helpers.languages.GenderHelper;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.controls.interfaces.OnCheckedTranslationListener;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.interfaces.ISpeakable;

import app.util2.AppUtilsKt;

import app.grammar.Gender;
import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import com.syladex.fc.base.sqlite.IndexType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import translation.Translation;
import translation.TranslationCategory;
import translation.WordTranslation;

/**
 * Registers itself as the listener of each child category view so that toggles inside any category
 * reach mListener through one object.
 */
public class TranslationArticleView extends LinearLayout implements
        OnCheckedTranslationListener {

    private LinearLayout mLinearLayoutRoot;
    private TextView mTextViewWord;
    private ImageView mImageViewSay;

    private Translation mTranslation = null;
    /**
     * Category views in the order they were added; getCheckedTranslations reads this list. init
     * clears it and build only appends to it.
     */
    private final List<TranslationCategoryView> mCategories = new ArrayList<>();
    private ISpeakable mSpeakable = null;
    private LanguagePair2 mLanguagePair = null;
    /**
     * Optional: while it is null, toggle events from the categories are dropped here.
     */
    private OnCheckedTranslationListener mListener = null;

    public TranslationArticleView(Context context) {
        super(context);
        init(context);
    }

    public TranslationArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TranslationArticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Looked up again on every call through the application's dependency graph; the cast requires
     * the application context to be a MainApplication, otherwise a ClassCastException is thrown.
     */
    private GenderHelper getGenderHelper() {
        MainApplication app = (MainApplication) this.getContext().getApplicationContext();
        return app.getDependencies().getInfrastructure().getHelpers().getGenderHelper();
    }

    private PreferenceParams getPreferences() {
        MainApplication app = (MainApplication) this.getContext().getApplicationContext();
        return app.getDependencies().getPreferences();
    }

    /**
     * Stays silent until build has supplied both a speakable and a translation and the headword is
     * non-empty. It relies on mLanguagePair being set whenever mSpeakable is, and it speaks in the
     * first-slot language of the pair.
     */
    private void onSayClick(View v) {
        if ((mSpeakable != null) && (mTranslation != null)) {
            if (!AppUtilsKt.isEmptyString(mTranslation.word)) {
                mSpeakable.onSpeak(mTranslation.word, mLanguagePair.getBySlot(IndexType.FIRST));
            }
        }
    }

    @Override
    public void OnCheckedTranslation() {
        // Forwards a child's toggle to the outer listener; the listener then calls
        // getCheckedTranslations to read the new selection.
        if (mListener != null) {
            mListener.OnCheckedTranslation();
        }
    }

    /**
     * Uses the current mSpeakable and mLanguagePair, so these must be stored before the call,
     * which build does. The child is attached and listed before its own build runs, so it already
     * has a parent when its rows are created.
     */
    public void addCategory(TranslationCategory category) {
        if ((mLinearLayoutRoot != null) && (category != null)) {
            TranslationCategoryView categoryView = new TranslationCategoryView(this.getContext());
            categoryView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mLinearLayoutRoot.addView(categoryView);
            mCategories.add(categoryView);
            categoryView.build(category, mSpeakable, mLanguagePair);
            categoryView.setOnCheckedTranslationListener(this);
        }
    }

    /**
     * Appends a space and the gender label that the helper gives for the first-slot language,
     * coloured when the helper has a colour for that gender. It is skipped for a null gender or a
     * negative gender code. The text is returned unchanged when the language has no gender map or
     * no label for this gender. The empty-text case is not checked here, so the space is always
     * added.
     */
    public CharSequence addGender(CharSequence text, Translation translation) {
        if ((translation.gender != null) && (translation.gender.code >= 0)) {
            Map<Gender, String> genders = getGenderHelper().getGendersForLanguage(mLanguagePair.getBySlot(IndexType.FIRST));
            SpannableString genderString = null;
            if (!AppUtilsKt.isEmptyMap(genders)) {
                String genderTxt = genders.get(translation.gender);
                if (!AppUtilsKt.isEmptyString(genderTxt)) {
                    genderString = new SpannableString(genderTxt);
                    Integer color = getGenderHelper().getGenderColor(translation.gender);
                    if (color != null) {
                        genderString.setSpan(new ForegroundColorSpan(color), 0, genderTxt.length(), 0);
                    }
                }
            }
            if (genderString != null) {
                text = TextUtils.concat(text, " ", genderString);
            }
        }
        return text;
    }

    public CharSequence addTranscription(CharSequence text, Translation translation) {
        if (!AppUtilsKt.isEmptyString(translation.transcription)) {
            // With transcription "abc" this gives "[abc]", and each span below covers 0..5, the
            // whole bracketed string.
            String transcriptionTxt = "[" + translation.transcription + "]";
            SpannableString transcriptionString = new SpannableString(transcriptionTxt);
            @ColorInt final int textColor = AppUtilsKt.getThemeColor(getContext(), R.attr.colorDisabledText);
            // Together the four spans give the muted look: 90% size, italic, light sans-serif and
            // the theme's disabled-text colour.
            transcriptionString.setSpan(new RelativeSizeSpan(0.9f), 0, transcriptionTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            transcriptionString.setSpan(new StyleSpan(Typeface.ITALIC), 0, transcriptionTxt.length(), 0);
            transcriptionString.setSpan(new TypefaceSpan("sans-serif-light"), 0, transcriptionTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            transcriptionString.setSpan(new ForegroundColorSpan(textColor), 0, transcriptionTxt.length(), 0);
            text = TextUtils.concat(text, " ", transcriptionString);
        }
        return text;
    }

    /**
     * Colours the headword with the theme's colorText attribute.
     */
    public CharSequence addWord(CharSequence text, Translation translation) {
        if (!AppUtilsKt.isEmptyString(translation.word)) {
            String wordTxt = translation.word;
            SpannableString wordSpanString = new SpannableString(wordTxt);
            @ColorInt final int wordColor = AppUtilsKt.getThemeColor(getContext(), R.attr.colorText);
            wordSpanString.setSpan(new ForegroundColorSpan(wordColor), 0, wordTxt.length(), 0);
            // When the text is still empty, the word span is returned alone so the header does not
            // start with a space.
            if (AppUtilsKt.isEmptyString(text.toString())) {
                return wordSpanString;
            }
            text = TextUtils.concat(text, " ", wordSpanString);
        }
        return text;
    }

    public void build(Translation translation, ISpeakable speakable, LanguagePair2 languagePair) {
        this.mTranslation = translation;
        this.mSpeakable = speakable;
        this.mLanguagePair = languagePair;

        // The order word, then gender, then transcription fixes the left-to-right order in the
        // header. Each step returns its input unchanged when its field is empty.
        CharSequence text = "";
        text = addWord(text, mTranslation);
        text = addGender(text, mTranslation);
        text = addTranscription(text, mTranslation);

        mTextViewWord.setText(text);

        // translation.categories must be non-null; null entries are skipped by addCategory.
        for (TranslationCategory category : this.mTranslation.categories) {
            addCategory(category);
        }
        // Runs last because the visibility test needs the pair and the speakable stored above.
        updateSpeakIcon();
    }

    /**
     * Returns a new list each call, ordered first by category and then by row within each
     * category; it is empty before build.
     */
    public List<WordTranslation> getCheckedTranslations() {
        List<WordTranslation> result = new ArrayList<>();
        for (TranslationCategoryView view : mCategories) {
            List<WordTranslation> part = view.getCheckedTranslations();
            result.addAll(part);
        }
        return result;
    }

    public Translation getTranslation() {
        return mTranslation;
    }

    /**
     * Called from every constructor. Inflating with attachToRoot true makes the layout's views
     * children of this view, so the findViewById calls below resolve them.
     */
    public void init(Context context) {
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_translation, this, true);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mLinearLayoutRoot = findViewById(R.id.linearlayout_translations);
        mTextViewWord = findViewById(R.id.textview_word);

        mImageViewSay = findViewById(R.id.imageview_say);
        // The button must exist in the layout, because the listener is set without a null check.
        mImageViewSay.setOnClickListener(v -> {
            onSayClick(v);
        });

        mCategories.clear();
    }

    public void setOnCheckedTranslationListener(OnCheckedTranslationListener listener) {
        mListener = listener;
    }

    // The speak button is shown only when the first side of the pair is the counterpart
    // of the native language and speech is available for it.
    public void updateSpeakIcon() {
        // Hidden first so that each call starts from the same state; only a passing check below
        // shows the button again.
        mImageViewSay.setVisibility(View.GONE);
        if ((mLanguagePair != null) && (mSpeakable != null)) {
            LanguageType nativeLang = getPreferences().getNativeLanguage();
            if (mLanguagePair.isCovered(nativeLang)) {
                LanguageType lang = mLanguagePair.findMatch(nativeLang);
                // findMatch gives the pair's language matched to the native one, and the button is
                // shown only when that language sits in the first slot, compared by code.
                if ((lang != null) && (mLanguagePair.getBySlot(IndexType.FIRST).code == lang.code)) {
                    final boolean canSpeak = mSpeakable.canSpeakOnLanguage(lang);
                    if (canSpeak) {
                        mImageViewSay.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}
