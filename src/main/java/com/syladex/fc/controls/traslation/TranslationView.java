/*
 * Renders one word translation as a single styled line, with a check state the user can tap and an
 * optional speak button. build stores the translation, speakable and language pair, then composes
 * the text by passing an empty string through addWord, addGender and addComment in that order.
 * Each of those methods returns the sequence with its own styled piece appended. Tapping the text
 * flips the checked flag, redraws the background and notifies the listener. updateSpeakIcon
 * decides whether the speak icon or the no-TTS label is shown, based on the language pair and the
 * native-language preference.
 */
package com.syladex.fc.controls.traslation;

import I2.WordTranslation;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.helpers.GenderHelper;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.presentation.interfaces.ISpeakable;

import java.util.Map;

import z2.Gender;
import z2.Language;
import z2.LanguagePair;
import z2.LanguageSide;

public class TranslationView extends LinearLayout {
    private TextView mTextViewTranslation = null;
    /**
     * Flipped by taps on the text and read through isChecked; it starts unchecked and build does
     * not reset it.
     */
    private boolean mTranslationChecked = false;
    private ImageView mImageViewSay = null;
    private TextView mTextViewNoTts = null;
    private ISpeakable mSpeakable = null;
    private LanguagePair mLanguagePair = null;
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

    /**
     * Appends the comment in parentheses, styled at 90% size, italic, light sans-serif and the
     * theme's disabled-text color. Unlike addWord and addGender, it adds the separating space
     * without checking the incoming text, so a line with no word or gender begins with a space
     * before the parenthesis.
     */
    protected CharSequence addComment(CharSequence text, WordTranslation translation) {
        if (!U2.Utils.INSTANCE.isEmpty(translation.comment)) {
            String comment = "(" + translation.comment + ")";
            SpannableString sString = new SpannableString(comment);
            int color = U2.Utils.INSTANCE.getThemeColor(this.getContext(), R.attr.colorDisabledText);
            sString.setSpan(new RelativeSizeSpan(0.9f), 0, comment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sString.setSpan(new StyleSpan(Typeface.ITALIC), 0, comment.length(), 0);
            sString.setSpan(new TypefaceSpan("sans-serif-light"), 0, comment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sString.setSpan(new ForegroundColorSpan(color), 0, comment.length(), 0);
            text = TextUtils.concat(text, " ", sString);
        }

        return text;
    }


    /**
     * Appends the gender in italics, colored when the gender helper returns a color. The text
     * starts as the gender's own label, and a non-empty gender map for the SECOND-side language
     * replaces it with that language's entry. If the result is empty, nothing is added. The
     * separator is skipped when nothing precedes it, so a translation with only a gender shows
     * just that gender. This reads mLanguagePair, so build must store the pair before it runs.
     */
    protected CharSequence addGender(CharSequence text, WordTranslation translation) {
        if (translation.gender != null) {
            String genderText = translation.gender.getLabel();
            Map<Gender, String> gendersMap = GenderHelper.getGendersForLanguage(
                    this.mLanguagePair.getLanguage(LanguageSide.SECOND));
            SpannableString sString = null;
            if (!U2.Utils.INSTANCE.isEmpty(gendersMap)) {
                genderText = gendersMap.get(translation.gender);
            }
            if (!U2.Utils.INSTANCE.isEmpty(genderText)) {
                sString = new SpannableString(genderText);
                Integer color = GenderHelper.getGenderColor(
                        this.getContext(), translation.gender);
                sString.setSpan(new StyleSpan(Typeface.ITALIC), 0, genderText.length(), 0);
                if (color != null) {
                    sString.setSpan(new ForegroundColorSpan(color), 0, genderText.length(), 0);
                }
                if (text.length() == 0) {
                    text = sString;
                } else {
                    text = TextUtils.concat(text, " ", sString);
                }
            }
        }
        return text;
    }

    /**
     * Places the word first, with no leading space, when the incoming text is empty, as it is when
     * called from build.
     */
    protected CharSequence addWord(CharSequence text, WordTranslation translation) {
        if (!U2.Utils.INSTANCE.isEmpty(translation.word)) {
            SpannableString sString = new SpannableString(translation.word);
            sString.setSpan(new StyleSpan(Typeface.NORMAL), 0, translation.word.length(), 0);
            if (text.length() == 0) {
                text = sString;
            } else {
                text = TextUtils.concat(text, " ", sString);
            }
        }
        return text;
    }

    public void build(WordTranslation word, ISpeakable speakable, LanguagePair languagePair) {
        this.mSpeakable = speakable;
        this.mLanguagePair = languagePair;
        this.mWordTranslation = word;
        // The nesting order fixes the layout: with a word, a gender and a comment the line reads
        // "word gender (comment)", and any missing piece simply drops out.
        CharSequence translationText =
                this.addComment(
                        this.addGender(
                                this.addWord("", word), word), word);
        this.setText(translationText);
        // Runs after the pair and speakable are stored, because the visibility check reads both.
        this.updateSpeakIcon();
    }

    public WordTranslation getWordTranslation() {
        return this.mWordTranslation;
    }

    protected void init(Context context) {
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(inflater);
        // Attaching to this view makes the inflated widgets its children, so the findViewById
        // calls below can find them.
        li.inflate(R.layout.layout_translation_translation, this, true);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.mTextViewTranslation = this.findViewById(R.id.textview_translation);
        this.mImageViewSay = this.findViewById(R.id.imageview_say);
        this.mTextViewNoTts = findViewById(R.id.textview_no_tts);
        final TranslationView self = this;

        // Each tap flips the flag, updates the highlight and only then notifies the listener, so a
        // listener that calls isChecked sees the new state.
        this.mTextViewTranslation.setOnClickListener(
                view -> {
                    self.mTranslationChecked = !self.mTranslationChecked;
                    self.updateTranslationField();
                    if (self.mListener != null) {
                        self.mListener.OnCheckedTranslation();
                    }
                }
        );

        this.mImageViewSay.setOnClickListener(
                view -> {
                    // Speaks the stored word in the SECOND-side language. Taps before build do
                    // nothing, because the speakable and translation are still null.
                    if (     (self.mSpeakable != null)
                            && (self.mWordTranslation != null)
                            && (!U2.Utils.INSTANCE.isEmpty(self.mWordTranslation.word))) {
                        self.mSpeakable.onSpeak(self.mWordTranslation.word, self.mLanguagePair.getLanguage(LanguageSide.SECOND));
                    }
                }
        );
    }

    public boolean isChecked() {
        return this.mTranslationChecked;
    }

    public void setOnCheckedTranslationListener(OnCheckedTranslationListener listener) {
        this.mListener = listener;
    }

    protected void setText(CharSequence text) {
        if (this.mTextViewTranslation != null) {
            this.mTextViewTranslation.setText(text);
        }
    }

    /**
     * Starts with the icon hidden and the no-TTS label shown, and swaps them only when every check
     * passes. The pair must contain the native language, the pair's other language must sit on the
     * SECOND side, and the speakable must support that language. For example, with English FIRST,
     * German SECOND and English native, German is checked for speech; with German native, the
     * other language is English, which is not SECOND, so the icon stays hidden.
     */
    protected void updateSpeakIcon() {
        mImageViewSay.setVisibility(GONE);
        mTextViewNoTts.setVisibility(VISIBLE);
        if ((mLanguagePair != null) && (mSpeakable != null)) {
            Language langNative = PreferenceParams.getInstance().getNativeLanguage();
            if (mLanguagePair.containsLanguage(langNative)) {
                Language langOther = mLanguagePair.getOtherLanguage(langNative);
                if (langOther != null) {
                    if ((mLanguagePair.getLanguage(LanguageSide.SECOND).getId() == langOther.getId())
                            && mSpeakable.canSpeakOnLanguage(langOther)) {

                        mImageViewSay.setVisibility(VISIBLE);
                        mTextViewNoTts.setVisibility(GONE);
                    }
                }
            }
        }
    }

    /**
     * A checked view gets the selected-style drawable as its background; an unchecked one gets no
     * background.
     */
    protected void updateTranslationField() {
        if (this.mTranslationChecked) {
            this.mTextViewTranslation.setBackground(
                    getContext().getDrawable(R.drawable.translation_selected_style));
        } else {
            this.mTextViewTranslation.setBackground(null);
        }
    }
}
