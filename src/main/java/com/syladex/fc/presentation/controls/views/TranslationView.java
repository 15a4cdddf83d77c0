/*
 * Shows a single translation row: the translated word, gender and comment as styled spans, a speak
 * button or a "no TTS" label, and a tappable text that toggles selection. build stores the
 * speakable, pair and WordTranslation, composes the text and decides which speech control to show.
 * Each tap on the text flips mTranslationChecked, swaps the background and notifies the listener.
 * The parent then reads the new state through isChecked and getWordTranslation. Speech and gender
 * lookups use the pair's second-slot language.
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

import java.util.Map;

import translation.WordTranslation;

public class TranslationView extends LinearLayout {

    private TextView mTextViewTranslation = null;
    /**
     * Selection state: false on creation and flipped by each tap on the text. build does not reset
     * it.
     */
    private boolean mTranslationChecked = false;
    private ImageView mImageViewSay = null;
    private TextView mTextViewNoTts = null;

    private ISpeakable mSpeakable = null;
    private LanguagePair2 mLanguagePair = null;
    private WordTranslation mWordTranslation = null;
    private OnCheckedTranslationListener mListener = null;

    public TranslationView(Context context) {
        super(context);
        init(context);
    }

    public TranslationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TranslationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private GenderHelper getGenderHelper() {
        MainApplication app = (MainApplication) this.getContext().getApplicationContext();
        return app.getDependencies().getInfrastructure().getHelpers().getGenderHelper();
    }

    /**
     * The cast requires a MainApplication context. Preferences are reached here through the
     * infrastructure container.
     */
    private PreferenceParams getPreferences() {
        MainApplication app = (MainApplication) this.getContext().getApplicationContext();
        return app.getDependencies().getInfrastructure().getPreferences().getPreferences();
    }

    void onTranslationClick(View v) {
        // The state is flipped and the background redrawn before the listener is called, so a
        // listener that calls isChecked already sees the new value.
        mTranslationChecked = !mTranslationChecked;
        updateTranslationField();
        if (mListener != null) {
            mListener.OnCheckedTranslation();
        }
    }

    /**
     * Does nothing without a speakable, a translation or a non-empty word, and it relies on
     * mLanguagePair being set whenever mSpeakable is. It speaks in the second-slot language.
     */
    void onSayClick(View v) {
        if ((mSpeakable != null) && (mWordTranslation != null)) {
            if (!AppUtilsKt.isEmptyString(mWordTranslation.word)) {
                mSpeakable.onSpeak(mWordTranslation.word, mLanguagePair.getBySlot(IndexType.SECOND));
            }
        }
    }

    public CharSequence addComment(CharSequence text, WordTranslation wordTranslation) {
        if (!AppUtilsKt.isEmptyString(wordTranslation.comment)) {
            // Wraps the comment in parentheses and gives it the same muted styling as the
            // article's transcription: 90% size, italic, light sans-serif and the disabled-text
            // colour.
            String comments = "(" + wordTranslation.comment + ")";
            SpannableString spannableString = new SpannableString(comments);
            @ColorInt final int textColor = AppUtilsKt.getThemeColor(getContext(), R.attr.colorDisabledText);
            spannableString.setSpan(new RelativeSizeSpan(0.9f), 0, comments.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, comments.length(), 0);
            spannableString.setSpan(new TypefaceSpan("sans-serif-light"), 0, comments.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(textColor), 0, comments.length(), 0);
            text = TextUtils.concat(text, " ", spannableString);
        }
        return text;
    }

    /**
     * Starts from the gender's own abbreviation and replaces it with the helper's label when the
     * second-slot language has a gender map. If the map has no entry for this gender, get yields
     * null and nothing is appended.
     */
    public CharSequence addGender(CharSequence text, WordTranslation wordTranslation) {
        if (wordTranslation.gender != null) {
            String genderTxt = wordTranslation.gender.abbreviation;
            Map<Gender, String> genders = getGenderHelper().getGendersForLanguage(mLanguagePair.getBySlot(IndexType.SECOND));
            if (!AppUtilsKt.isEmptyMap(genders)) {
                genderTxt = genders.get(wordTranslation.gender);
            }
            if (!AppUtilsKt.isEmptyString(genderTxt)) {
                SpannableString genderString = new SpannableString(genderTxt);
                Integer color = getGenderHelper().getGenderColor(wordTranslation.gender);
                // The label is always italic, and it is coloured only when the helper returns a
                // colour for this gender.
                genderString.setSpan(new StyleSpan(Typeface.ITALIC), 0, genderTxt.length(), 0);
                if (color != null) {
                    genderString.setSpan(new ForegroundColorSpan(color), 0, genderTxt.length(), 0);
                }
                // Returned alone when no word came first, so the row does not start with a space.
                if (text.length() == 0) {
                    return genderString;
                }
                text = TextUtils.concat(text, " ", genderString);
            }
        }
        return text;
    }

    /**
     * Wraps the word in a NORMAL StyleSpan, which adds no italic or bold. An empty input text
     * returns the span alone; otherwise the span is appended after a space.
     */
    public CharSequence addWord(CharSequence text, WordTranslation wordTranslation) {
        if (!AppUtilsKt.isEmptyString(wordTranslation.word)) {
            SpannableString wordSpan = new SpannableString(wordTranslation.word);
            wordSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, wordTranslation.word.length(), 0);
            if (text.length() == 0) {
                return wordSpan;
            }
            text = TextUtils.concat(text, " ",
                    wordSpan
            );
        }
        return text;
    }

    public void build(WordTranslation translation, ISpeakable speakable, LanguagePair2 languagePair) {
        this.mSpeakable = speakable;
        this.mLanguagePair = languagePair;
        this.mWordTranslation = translation;

        // The order word, then gender, then comment sets the row layout. Each step returns its
        // input unchanged when its field is empty.
        CharSequence text = "";
        text = addWord(text, translation);
        text = addGender(text, translation);
        text = addComment(text, translation);
        this.setText(text);
        updateSpeakIcon();
    }

    public WordTranslation getWordTranslation() {
        return mWordTranslation;
    }

    /**
     * Called from every constructor. Unlike the other two views, it sets no layout params here;
     * the parent category view sets them when it adds the row.
     */
    public void init(Context context) {
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_translation_translation, this, true);
        this.setOrientation(LinearLayout.HORIZONTAL);

        mTextViewTranslation = findViewById(R.id.textview_translation);
        mImageViewSay = findViewById(R.id.imageview_say);
        mTextViewNoTts = findViewById(R.id.textview_no_tts);

        // Taps on the text toggle selection, while taps on the icon speak; the two controls are
        // separate.
        mTextViewTranslation.setOnClickListener(v -> {
            onTranslationClick(v);
        });

        mImageViewSay.setOnClickListener(v -> {
            onSayClick(v);
        });
    }

    public boolean isChecked() {
        return mTranslationChecked;
    }

    public void setOnCheckedTranslationListener(OnCheckedTranslationListener listener) {
        mListener = listener;
    }

    /**
     * The null guard lets the row tolerate a layout without the text view.
     */
    public void setText(CharSequence text) {
        if (mTextViewTranslation != null) {
            mTextViewTranslation.setText(text);
        }
    }

    // The speak button replaces the "no TTS" label only when the second side of the pair is the
    // counterpart of the native language and speech is available for it.
    public void updateSpeakIcon() {
        // By default the speak button is hidden and the "no TTS" label is shown, and every call
        // starts again from this state.
        mImageViewSay.setVisibility(View.GONE);
        mTextViewNoTts.setVisibility(View.VISIBLE);
        if ((mLanguagePair != null) && (mSpeakable != null)) {
            LanguageType nativeLang = getPreferences().getNativeLanguage();
            if (mLanguagePair.isCovered(nativeLang)) {
                LanguageType lang = mLanguagePair.findMatch(nativeLang);
                // Unlike the article header, the matched native language must sit in the second
                // slot, since the rows show the second side of the pair.
                if ((lang != null) && (mLanguagePair.getBySlot(IndexType.SECOND).code == lang.code)) {
                    final boolean canSpeak = mSpeakable.canSpeakOnLanguage(lang);
                    if (canSpeak) {
                        mImageViewSay.setVisibility(View.VISIBLE);
                        mTextViewNoTts.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Mirrors mTranslationChecked: the selected drawable is shown when it is true and the
     * background is removed when it is false.
     */
    public void updateTranslationField() {
        if (mTranslationChecked) {
            mTextViewTranslation.setBackground(getContext().getDrawable(R.drawable.translation_selected_style));
        } else {
            mTextViewTranslation.setBackground(null);
        }
    }
}
