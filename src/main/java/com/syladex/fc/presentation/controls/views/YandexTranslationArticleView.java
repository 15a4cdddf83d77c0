/*
 * Shows one dictionary entry as a vertical list: a header line built from styled text spans (word,
 * bracketed transcription, part of speech, gender label, then genitive or plural), a speak icon,
 * and one category child view per category of the entry. build stores the entry, the speaker and
 * the language pair, then rebuild drops every category child and creates them again. Checked-state
 * notifications from category children are forwarded to the registered listener, and
 * getCheckedTranslations collects their selections on demand. Gender and preference lookups go
 * through the application's dependency container, so the application context must be a
 * MainApplication.
 */
package com.syladex.fc.presentation.controls.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.infrastructure.helpers.languages.GenderHelper;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.controls.interfaces.OnCheckedTranslationListener;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.interfaces.ISpeakable;

import app.grammar.Gender;
import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import com.syladex.fc.base.sqlite.IndexType;
import app.grammar.PartOfSpeech;
import app.util2.AppUtilsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import translation.Translation;
import translation.TranslationCategory;

public class YandexTranslationArticleView  extends LinearLayout implements OnCheckedTranslationListener
{
    /**
     * Inflated container that holds the category children; addCategory and clearCategories do
     * nothing while it is null.
     */
    private LinearLayout mLinearLayoutRoot;
    private TextView mTextViewWord;
    private ImageView mImageViewSay;
    private Translation mTranslation = null;

    /**
     * Kept in the same order as the category children of mLinearLayoutRoot, and cleared together
     * with them, so the collected selections follow the on-screen order.
     */
    private List<YandexTranslationCategoryView> mCategories = new ArrayList<>();
    /**
     * One instance reused by every getCheckedTranslations call, so a caller holding an earlier
     * result sees it cleared and refilled.
     */
    private CheckedTranslations mCheckedTranslations = new CheckedTranslations();
    private ISpeakable mSpeakable = null;
    private LanguagePair2 mLanguagePair = null;
    private OnCheckedTranslationListener mListener = null;

    public YandexTranslationArticleView(Context context)
    {
        super(context);
        init(context);
    }

    public YandexTranslationArticleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public YandexTranslationArticleView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The cast fails with ClassCastException if the application is not a MainApplication.
     */
    private GenderHelper getGenderHelper() {
        return ((MainApplication)getContext().getApplicationContext()).getDependencies().getInfrastructure().getHelpers().getGenderHelper();
    }

    private PreferenceParams getPreferences() {
        return ((MainApplication) getContext().getApplicationContext()).getDependencies().getInfrastructure().getPreferences().getPreferences();
    }

    /**
     * Called by each category child, which registers this view as its listener; the event is
     * passed on only if a listener was set.
     */
    @Override
    public void OnCheckedTranslation()
    {
        if (mListener != null) mListener.OnCheckedTranslation();
    }

    /**
     * Appends a space and the part-of-speech name in the progress-label theme color; the text is
     * returned unchanged when the part of speech is null or NONE.
     */
    public CharSequence addPofs(CharSequence s, Translation target)
    {
        if ((target.partOfSpeech != null) && (target.partOfSpeech != PartOfSpeech.NONE))
        {
            SpannableString spannableString = new SpannableString(target.partOfSpeech.name);
            int color = AppUtilsKt.getThemeColor(getContext(), R.attr.colorProgressBarLabelText);
            spannableString.setSpan(new ForegroundColorSpan(color), 0, target.partOfSpeech.name.length(),
                    0);
            return TextUtils.concat(s, " ", spannableString);
        }
        return s;
    }

    /**
     * The brackets are part of the colored span, so transcription "ab" appends " [ab]" with all
     * four characters in the secondary text color.
     */
    public CharSequence addTranscription(CharSequence s, Translation target)
    {
        if (!AppUtilsKt.isEmptyString(target.transcription))
        {
            SpannableString spannableString = new SpannableString("[" + target.transcription + "]");
            int color = AppUtilsKt.getThemeColor(getContext(), R.attr.colorSecondaryText);
            spannableString.setSpan(new ForegroundColorSpan(color), 0, ("[" + target.transcription + "]").length(),
                    0);
            return TextUtils.concat(s, " ", spannableString);
        }
        return s;
    }

    /**
     * Unlike the other add methods, no leading space is added when the incoming text is empty,
     * which is why rebuild calls this first on an empty string.
     */
    public CharSequence addWord(CharSequence s, Translation target)
    {
        if (!AppUtilsKt.isEmptyString(target.word))
        {
            SpannableString spannableString = new SpannableString(target.word);
            int color = AppUtilsKt.getThemeColor(getContext(), R.attr.colorText);
            spannableString.setSpan(new ForegroundColorSpan(color), 0,
                target.word.length(),
                0);

            if (!AppUtilsKt.isEmptyString(s.toString())) {
                return TextUtils.concat(s, " ", spannableString);
            }
            else {
                return spannableString;
            }
        }
        return s;
    }

    /**
     * Needs a gender with code >= 0 and a non-empty label for it in the map for the pair's
     * first-slot language; otherwise the text is returned unchanged. The color span is applied
     * only if the helper returns a color. mLanguagePair must be set whenever a gender is present.
     */
    public CharSequence addGender(CharSequence s, Translation target)
    {
        if (target.gender != null && target.gender.code>=0)
        {
            SpannableString spannableString = null;
            LanguageType lang = ((LanguagePair2) mLanguagePair).getBySlot(IndexType.FIRST);
            Map<Gender, String> gendersValues = getGenderHelper().getGendersForLanguage(lang);
            if (!AppUtilsKt.isEmptyMap(gendersValues))
            {
                String str = gendersValues.get(target.gender);
                if (!AppUtilsKt.isEmptyString(str))
                {
                    Integer color = getGenderHelper().getGenderColor(target.gender);
                    spannableString = new SpannableString(str);
                    if (color != null) spannableString.setSpan(new ForegroundColorSpan(color), 0, str.length(), 0);
                }
            }

            if (spannableString != null) return TextUtils.concat(s, " ", spannableString);
        }
        return s;
    }

    /**
     * Genitive takes precedence: plural is shown only when genitive is empty, so at most one of
     * them is appended, at 90% size in the disabled text color.
     */
    public CharSequence addGenetiveAndPlural(CharSequence s, Translation target)
    {
        if (!AppUtilsKt.isEmptyString(target.genitive) || !AppUtilsKt.isEmptyString(target.plural))
        {
            // Together with the " " added below, this gives three spaces before the form, e.g.
            // "word" + "  " + " " + "gen" becomes "word   gen".
            s = TextUtils.concat(s, "  ");
        }
        else
        {
            return s;
        }
        if (!AppUtilsKt.isEmptyString(target.genitive))
        {
            SpannableString spannableString2 = new SpannableString(target.genitive);
            int color = AppUtilsKt.getThemeColor(getContext(), R.attr.colorDisabledText);
            spannableString2.setSpan(new RelativeSizeSpan(0.90f),0, target.genitive.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString2.setSpan(new ForegroundColorSpan(color), 0, target.genitive.length(), 0);

            return TextUtils.concat(s, " ", spannableString2);
        }
        if (!AppUtilsKt.isEmptyString(target.plural))
        {
            SpannableString spannableString = new SpannableString(target.plural);
            int color = AppUtilsKt.getThemeColor(getContext(), R.attr.colorDisabledText);
            spannableString.setSpan(new RelativeSizeSpan(0.90f),0, target.plural.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(color), 0, target.plural.length(), 0);

            return TextUtils.concat(s, " ", spannableString);
        }
        return s;
    }

    /**
     * Click handler for the speak icon; speaks the entry's word in the pair's first-slot language,
     * and does nothing without a speaker or with an empty word.
     */
    private void speakTranslation(View view)
    {
        if (mSpeakable != null) { if ((mTranslation != null) && (!AppUtilsKt.isEmptyString(mTranslation.word)))
            mSpeakable.onSpeak(mTranslation.word, mLanguagePair.getBySlot(IndexType.FIRST)); }
    }

    /**
     * Each child receives the same speaker and language pair as this view, and this view becomes
     * its listener so checked events bubble up.
     */
    public void addCategory(TranslationCategory category)
    {
        if (mLinearLayoutRoot != null)
        {
            if (category != null)
            {
                YandexTranslationCategoryView yandexTranslationCategoryView = new YandexTranslationCategoryView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                yandexTranslationCategoryView.setLayoutParams(layoutParams);
                mLinearLayoutRoot.addView(yandexTranslationCategoryView);
                mCategories.add(yandexTranslationCategoryView);

                yandexTranslationCategoryView.build(category, mSpeakable, mLanguagePair);
                yandexTranslationCategoryView.setOnCheckedTranslationListener(this);
            }
        }
    }

    /**
     * Fields are set before rebuild because rebuild, addGender and updateSpeakIcon read them.
     */
    public void build(Translation translation, ISpeakable onSpeakable, LanguagePair2 languagePair)
    {
        mTranslation = translation;
        mSpeakable = onSpeakable;
        mLanguagePair = languagePair;
        rebuild();
    }

    /**
     * Removes the views and the tracking list together so the two stay in step.
     */
    public void clearCategories()
    {
        if (mLinearLayoutRoot != null)
        {
            mLinearLayoutRoot.removeAllViews();
            mCategories.clear();
        }
    }

    /**
     * Each category child returns its own aggregate, which is added whole, giving one entry per
     * category in display order.
     */
    public CheckedTranslations getCheckedTranslations()
    {
        mCheckedTranslations.clear();
        for (YandexTranslationCategoryView categoryView : mCategories)
        {
            mCheckedTranslations.add(categoryView.getCheckedTranslations());
        }

        return mCheckedTranslations;
    }

    public Translation getTranslation()
    {
        return mTranslation;
    }

    /**
     * Called from every constructor; the inflated layout is attached to this view, and the lookups
     * below must succeed before build, since rebuild and updateSpeakIcon use these fields without
     * null checks.
     */
    public void init(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_translation, this, true);
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);

        mLinearLayoutRoot = (LinearLayout) findViewById(R.id.linearlayout_translations);
        mTextViewWord  = (TextView)findViewById(R.id.textview_word);
        mImageViewSay = (ImageView)findViewById(R.id.imageview_say);
        // Click listener wired here once, so the icon needs only visibility changes later.
        mImageViewSay.setOnClickListener(this::speakTranslation);
        mCategories.clear();
    }

    /**
     * Clearing first keeps repeated rebuilds from stacking duplicate categories. The header order
     * matters: addWord runs first on "" so it adds no leading space. Categories are iterated
     * directly, so mTranslation.categories must be non-null when a translation is set. The icon is
     * updated even when there is no translation.
     */
    public void rebuild()
    {
        clearCategories();
        if (mTranslation != null)
        {
            CharSequence result = "";
            result = addWord(result, mTranslation);
            result = addTranscription(result, mTranslation);
            result = addPofs(result, mTranslation);
            result = addGender(result, mTranslation);
            result = addGenetiveAndPlural(result, mTranslation);
            mTextViewWord.setText(result);
            for (TranslationCategory category : mTranslation.categories)
            {
                addCategory(category);
            }
        }
        updateSpeakIcon();
    }

    public void setOnCheckedTranslationListener(OnCheckedTranslationListener listener)
    {
        mListener = listener;
    }

    /**
     * Hides the icon first so every early exit leaves it hidden; it is shown only if a pair and a
     * speaker are set, the native language from preferences is covered by the pair, a match is
     * found and it is the first slot, and the speaker supports that language.
     */
    public void updateSpeakIcon()
    {
        mImageViewSay.setVisibility(View.GONE);
        if ((mLanguagePair != null) && (mSpeakable != null))
        {
            LanguageType nativeLanguage = getPreferences().getNativeLanguage();
            if (mLanguagePair.isCovered(nativeLanguage))
            {
                LanguageType language = mLanguagePair.findMatch(nativeLanguage);
                if (language != null)
                {
                    // The icon is shown only when the matched language is the pair's first language
                    boolean flag = mLanguagePair.getBySlot(IndexType.FIRST).id == language.id;
                    if (flag)
                    {
                        boolean canSpeakOnLanguage = mSpeakable.canSpeakOnLanguage(language);
                        if (canSpeakOnLanguage) mImageViewSay.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
