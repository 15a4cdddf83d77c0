package com.syladex.fc.presentation.controls.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.presentation.controls.interfaces.OnCheckedTranslationListener;
import com.syladex.fc.presentation.interfaces.ISpeakable;

import app.grammar.ItemCategory;
import grammar.LanguagePair;

import java.util.ArrayList;
import java.util.List;

import app.util2.AppUtilsKt;

import translation.SubTranslation;
import translation.TranslationCategory;
import translation.WordTranslation;

/**
 * Shows one category: an optional name header followed by numbered translation rows. Check events
 * from the rows are relayed to this view's listener.
 */
public class YandexTranslationCategoryView extends LinearLayout implements OnCheckedTranslationListener
{
    private LinearLayout mLinearLayoutRoot;
    private TextView mTextViewCategoryName;
    private TranslationCategory mTranslationCategory = null;
    private ISpeakable mSpeakable = null;
    private LanguagePair mLanguagePair = null;
    private OnCheckedTranslationListener mListener = null;

    private CheckedTranslations mCheckedTranslations = new CheckedTranslations();

    private TextView mTextViewTranslation = null;
    private List<YandexTranslationView> mTranslations = new ArrayList<>();

    public YandexTranslationCategoryView(Context context)
    {
        super(context);
        init(context);
    }

    public YandexTranslationCategoryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public YandexTranslationCategoryView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void OnCheckedTranslation()
    {
        if (mListener != null) mListener.OnCheckedTranslation();
    }

    /**
     * trIndex is the 1-based number shown for the row, not a list index.
     */
    public void addTranslation(int trIndex, WordTranslation translation, SubTranslation subTranslation)
    {
        if (mLinearLayoutRoot != null)
        {
            if (translation != null)
            {
                YandexTranslationView translationView = new YandexTranslationView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                translationView.setLayoutParams(layoutParams);
                mLinearLayoutRoot.addView(translationView);
                mTranslations.add(translationView);

                translationView.build(trIndex, translation, subTranslation, mSpeakable, mLanguagePair);
                translationView.setOnCheckedTranslationListener(this);
            }
        }
    }

    /**
     * translationCategory must not be null. subTranslations may be absent or shorter than
     * translations, and rows without a matching entry get null. For example, with 3 translations
     * and 1 sub-translation, rows 2 and 3 get null.
     */
    public void build(TranslationCategory translationCategory, ISpeakable iSpeakable, LanguagePair languagePair)
    {
        mSpeakable = iSpeakable;
        mLanguagePair = languagePair;

        mTranslationCategory = translationCategory;
        setCategoryName(mTranslationCategory.category, mTranslationCategory.name);
        for (int trIndex = 0; trIndex < mTranslationCategory.translations.size(); trIndex++)
        {
            WordTranslation translation = mTranslationCategory.translations.get(trIndex);
            SubTranslation subTranslation = null;
            if (AppUtilsKt.isNotEmptyCollection(mTranslationCategory.subTranslations) && mTranslationCategory.subTranslations.size() > trIndex)
            {
                subTranslation = mTranslationCategory.subTranslations.get(trIndex);
            }
            // Converts the 0-based loop index into the 1-based row number.
            addTranslation((trIndex + 1), translation, subTranslation);
        }
    }

    /**
     * Refills and returns the same instance on every call, so a held result changes on the next
     * call.
     */
    public CheckedTranslations getCheckedTranslations()
    {
        mCheckedTranslations.clear();
        for (YandexTranslationView translationView : mTranslations)
        {
            mCheckedTranslations.add(translationView.getCheckedTranslations());
        }

        return mCheckedTranslations;
    }

    public void init(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_yandex_translation_category, this, true);
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);

        mLinearLayoutRoot = (LinearLayout) findViewById(R.id.linearlayout_translations);
        mTextViewCategoryName = (TextView) findViewById(R.id.textview_category_name);
        mTranslations.clear();
    }

    /**
     * The name is shown only for categories other than GENERAL. For GENERAL or null, the label
     * keeps the visibility set by the layout.
     */
    public void setCategoryName(ItemCategory category, String text)
    {
        if (mTextViewCategoryName != null && category != null)
        {
            if (category != ItemCategory.GENERAL)
            {
                mTextViewCategoryName.setText(text);
                mTextViewCategoryName.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setOnCheckedTranslationListener(OnCheckedTranslationListener listener)
    {
        mListener = listener;
    }
}
