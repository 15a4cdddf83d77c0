/*
 * A vertical view showing one Translation. It has a headline built from word, gender label and
 * transcription, a speak button, and one TranslationCategoryView per category. build supplies the
 * data and stores the speaker and language pair that the click handler, gender lookup and category
 * views later read. Check events from category views reach this view, which relays them to its own
 * listener. getCheckedTranslations gathers the checked items from every category in order.
 */
package com.syladex.fc.controls.traslation;

import I2.Translation;
import I2.TranslationCategory;
import I2.WordTranslation;

import U2.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import z2.Gender;
import z2.Language;
import z2.LanguagePair;
import z2.LanguagePosition;

public class TranslationArticleView extends LinearLayout implements OnCheckedTranslationListener {

    private LinearLayout mLinearLayoutRoot;
    private TextView mTextViewWord;
    private ImageView mImageViewSay;

    /**
     * Category views in the order they were added; getCheckedTranslations walks this list.
     */
    private List<TranslationCategoryView> mCategories;
    /**
     * Set by build. Until then it is null, which makes the speak click do nothing.
     */
    private Translation mTranslation = null;
    private ISpeakable mSpeakable = null;
    private LanguagePair mLanguagePair = null;
    private OnCheckedTranslationListener mListener = null;

    public TranslationArticleView(Context context) {
        super(context);
        init(context);
    }

    public TranslationArticleView( Context context,  AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TranslationArticleView( Context context,  AttributeSet attrs,  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init( Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come before the findViewById lookups below, which search the inflated
        // children.
        inflater.inflate(R.layout.layout_translation, this, true);
        setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mLinearLayoutRoot = (LinearLayout)findViewById(R.id.linearlayout_translations);
        mTextViewWord = (TextView)findViewById(R.id.textview_word);


        mImageViewSay = (ImageView)findViewById(R.id.imageview_say);
        // Speaks the headline word in the pair's first language. It does so only after build has
        // supplied a speaker and a translation with a non-empty word.
        mImageViewSay.setOnClickListener(view -> {
            if (this.mSpeakable != null && mTranslation != null && !Utils.INSTANCE.isEmptyString(mTranslation.word))
                mSpeakable.onSpeak(mTranslation.word,
                        mLanguagePair.getLanguage(LanguagePosition.FIRST));
        });

        mCategories = new ArrayList<TranslationCategoryView>();
    }

    public void addCategory( TranslationCategory translationCategory)
    {
        // A null category is skipped silently.
        if (mLinearLayoutRoot == null || translationCategory == null)
            return;

        TranslationCategoryView category = new TranslationCategoryView(this.getContext());
        category.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The view is attached and recorded before it is built. It receives the speaker and pair
        // already stored, so build must set them before calling here.
        this.mLinearLayoutRoot.addView(category);
        this.mCategories.add(category);
        category.build(translationCategory, mSpeakable, mLanguagePair);
        category.setOnCheckedTranslationListener(this);
    }


    /**
     * Appends a space and the gender label when the gender is defined and the first language's
     * gender map has a non-empty label for it. In every other case text is returned unchanged. The
     * label is left uncolored when GenderHelper returns no color.
     */
    protected CharSequence addGender(CharSequence text, Translation translation){
        Gender gender = translation.gender;
        if (gender != null && gender.isDefined()) {
            SpannableString spannableString = null;
             Map<Gender, String> genderMap = GenderHelper.getGendersForLanguage(mLanguagePair.getLanguage(LanguagePosition.FIRST));

            if (!Utils.INSTANCE.isEmptyMap(genderMap)) {
                String genderText = genderMap.get(translation.gender);
                if (!Utils.INSTANCE.isEmptyString(genderText)) {
                    Integer colorValue = GenderHelper.getGenderColor(this.getContext(), translation.gender);
                    spannableString = new SpannableString(genderText);
                    if (colorValue != null)
                        spannableString.setSpan(new ForegroundColorSpan(colorValue), 0, genderText.length(), 0);
                }
            }
            if (spannableString != null)
                text = TextUtils.concat(text, " ", spannableString);
        }
        return text;
    }

    /**
     * Appends the transcription in brackets at 90% size, italic, light sans-serif, in the theme's
     * disabled-text color. For example, transcription kat turns text word into word [kat].
     */
    protected CharSequence addTranscription(CharSequence text,  Translation translation){
         Utils utils = Utils.INSTANCE;
        if (!utils.isEmptyString(translation.transcription)){

             String transcription = "[" + translation.transcription + "]";
             SpannableString spannableString = new SpannableString(transcription);
             int color = utils.getThemeColor(this.getContext(), R.attr.colorDisabledText);
            spannableString.setSpan(new RelativeSizeSpan(0.9f), 0, transcription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, transcription.length(), 0);


            spannableString.setSpan(new TypefaceSpan("sans-serif-light"), 0, transcription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(color), 0, transcription.length(), 0);
            text = TextUtils.concat(text, " ", spannableString);
        }

        return text;
    }

    /**
     * Colors the word with the theme's text color. When the incoming text is empty it replaces it
     * instead of prefixing a space, so the headline does not start with a blank.
     */
    protected CharSequence addWord( CharSequence text,  Translation translation){
        Utils utils = Utils.INSTANCE;
        if (!utils.isEmptyString(translation.word)){
            String word = translation.word;
            SpannableString spannableString = new SpannableString(word);
            int color = utils.getThemeColor(this.getContext(), R.attr.colorText);
            spannableString.setSpan(new ForegroundColorSpan(color), 0, word.length(), 0);
            if (!utils.isEmptyString(text.toString()))
                text = TextUtils.concat(text, " ", spannableString);
            else
                text = spannableString;
        }

        return text;
    }

    public void build( Translation translation, ISpeakable iSpeakable,  LanguagePair languagePair)
    {
        // Fields are stored first because the headline helpers, category views and speak icon read
        // them.
        mTranslation = translation;
        mSpeakable = iSpeakable;
        mLanguagePair = languagePair;
        if (mTranslation != null) {

            CharSequence text = "";

            // The order word, gender, transcription fixes the headline layout, such as word,
            // label, then [transcription].
            text = addWord(text, mTranslation);
            text = addGender(text, mTranslation);
            text = addTranscription(text, mTranslation);

            mTextViewWord.setText(text);

            // Categories are only appended; calling build again adds a second set alongside the
            // first.
            for (TranslationCategory translationCategory: mTranslation.categories)
                addCategory(translationCategory);

        }
        // Runs even for a null translation, so the icon reflects the new speaker and pair either
        // way.
        updateSpeakIcon();
    }

    protected void updateSpeakIcon(){
        // Hidden first, so any failed check below leaves it hidden.
        mImageViewSay.setVisibility(GONE);

        if (mLanguagePair != null && mSpeakable != null){
             Language appLanguage = PreferenceParams.getInstance().getNativeLanguage();
            // Shown only when the pair contains the app's native language, that language is the
            // pair's first one by id, and the speaker supports it.
            if (mLanguagePair.hasLanguage(appLanguage)) {
                 Language language = mLanguagePair.findLanguage(appLanguage);
                if (language != null &&
                        mLanguagePair.getLanguage(LanguagePosition.FIRST).getId() == language.getId()) {
                    if (mSpeakable.canSpeakOnLanguage(language)) {
                        mImageViewSay.setVisibility(VISIBLE);
                    }
                }

            }
        }
    }

    /**
     * Concatenates each category's checked items in category order. The result is empty when
     * nothing is checked or no categories exist.
     */
    public List<WordTranslation> getCheckedTranslations(){
         List<WordTranslation> result = new ArrayList<WordTranslation>();
        for (TranslationCategoryView view: mCategories) {
            List<WordTranslation> list = view.getCheckedTranslations();
            result.addAll(list);
        }

        return result;
    }

    public void setOnCheckedTranslationListener(OnCheckedTranslationListener listener){
        this.mListener = listener;
    }

    /**
     * Relays a category's event to the outer listener, if one is set.
     */
    @Override
    public void OnCheckedTranslation(){
        if (mListener != null)
            mListener.OnCheckedTranslation();
    }

    public Translation getTranslation(){ return mTranslation; }


}
