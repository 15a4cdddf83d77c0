/*
 * Shows one translation category: an optional heading followed by a numbered list of translation
 * rows. build sets the heading, then creates one row per word, pairing it with the meaning at the
 * same position when there is one. Rows report check toggles to this view, which forwards them to
 * its listener. getCheckedTranslations collects every row's checked set on demand.
 */
package com.syladex.fc.controls.traslation;

import I2.Meaning;
import I2.TranslationCategory;
import I2.WordTranslation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.presentation.interfaces.ISpeakable;

import java.util.ArrayList;
import java.util.List;

import z2.CategoryType;
import z2.LanguagePair;

public class YandexTranslationCategoryView extends LinearLayout implements OnCheckedTranslationListener {
    private TranslationCategory mTranslationCategory = null;
    private ISpeakable mSpeakable = null;
    private LanguagePair mLanguagePair = null;
    private OnCheckedTranslationListener mListener = null;
    private CheckedTranslations mCheckedTranslations = new CheckedTranslations();
    private LinearLayout mLinearLayoutRoot;
    private TextView mTextViewCategoryName;
    private TextView mTextViewTranslation = null;
    /**
     * Rows in the order they were added, matching the children appended to mLinearLayoutRoot.
     */
    private List<YandexTranslationView> mTranslations = new ArrayList<>();

    public YandexTranslationCategoryView(Context context) {
        super(context);
        init(context);
    }

    public YandexTranslationCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YandexTranslationCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Passes a row's toggle up to the registered listener, usually the enclosing article view;
     * nothing happens if no listener is set.
     */
    public void OnCheckedTranslation() {
        if (mListener != null) {
            mListener.OnCheckedTranslation();
        }
    }

    /**
     * A null translation or a missing container adds nothing. The index is passed through as
     * given, so a skipped entry leaves a gap in the numbering.
     */
    public void addTranslation(int index, WordTranslation translation, Meaning meaning) {
        if (translation == null) return;
        if (this.mLinearLayoutRoot == null) return;

        YandexTranslationView translationView = new YandexTranslationView(this.getContext());
        translationView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        mLinearLayoutRoot.addView(translationView);
        mTranslations.add(translationView);
        translationView.build(index, translation, meaning, mSpeakable, mLanguagePair);
        translationView.setOnCheckedTranslationListener(this);
    }

    /**
     * Needs a non-null category with a non-null word list. Meanings are matched by position: with
     * three words and two meanings, words 1 and 2 get meanings 1 and 2, and word 3 gets none.
     */
    public void build(TranslationCategory category, ISpeakable speakable, LanguagePair languagePair) {
        this.mSpeakable = speakable;
        this.mLanguagePair = languagePair;
        this.mTranslationCategory = category;
        this.setCategoryName(mTranslationCategory.type, mTranslationCategory.name);
        for (int i = 0; i < mTranslationCategory.words.size(); i++) {
            WordTranslation translation = mTranslationCategory.words.get(i);
            Meaning meaning = null;
            if ((U2.Utils.INSTANCE.notEmpty(mTranslationCategory.meanings))
                    && (mTranslationCategory.meanings.size() > i)) {
                meaning = mTranslationCategory.meanings.get(i);
            }
            // translations are numbered starting from 1
            this.addTranslation(i + 1, translation, meaning);
        }
    }

    /**
     * Clears and refills one shared holder, so each call returns the same object with fresh
     * contents.
     */
    public CheckedTranslations getCheckedTranslations() {
        this.mCheckedTranslations.clear();
        for (YandexTranslationView view : this.mTranslations) {
            this.mCheckedTranslations.add(view.getCheckedTranslations());
        }
        return this.mCheckedTranslations;
    }

    protected void init(Context context) {
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(inflater);
        li.inflate(R.layout.layout_yandex_translation_category, this, true);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        mLinearLayoutRoot = this.findViewById(R.id.linearlayout_translations);
        mTextViewCategoryName = this.findViewById(R.id.textview_category_name);
        mTranslations.clear();
    }

    /**
     * The heading is set and made visible only for a non-null type other than GENERAL. Otherwise
     * no text is set and the visibility stays as the layout defines it.
     */
    protected void setCategoryName(CategoryType type, String name) {
        if (this.mTextViewCategoryName != null) {
            if ((type != null) && (type != CategoryType.GENERAL)) {
                this.mTextViewCategoryName.setText(name);
                this.mTextViewCategoryName.setVisibility(VISIBLE);
            }
        }
    }

    public void setOnCheckedTranslationListener(OnCheckedTranslationListener listener) {
        this.mListener = listener;
    }
}
