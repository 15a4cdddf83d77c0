/*
 * Shows one category of an article: an optional heading and one TranslationView per
 * WordTranslation in the category. build stores the speakable and language pair, sets the heading
 * and creates the rows, passing both values down to each row. The view listens to its rows and
 * forwards their toggle events to its own listener. getCheckedTranslations gathers the word
 * translations of the rows that are currently selected, in row order.
 */
package com.syladex.fc.presentation.controls.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.presentation.controls.interfaces.OnCheckedTranslationListener;
import com.syladex.fc.presentation.interfaces.ISpeakable;

import java.util.ArrayList;
import java.util.List;

import app.grammar.ItemCategory;
import app.grammar.LanguagePair2;

import translation.TranslationCategory;
import translation.WordTranslation;

public class TranslationCategoryView extends LinearLayout implements
        OnCheckedTranslationListener {

    private LinearLayout mLinearLayoutRoot;
    private TextView mTextViewCategoryName;

    /**
     * Kept from build and used for its translations list; nothing else reads it.
     */
    private TranslationCategory mTranslationCategory = null;
    private ISpeakable mSpeakable = null;
    private LanguagePair2 mLanguagePair = null;
    private OnCheckedTranslationListener mListener = null;
    private TextView mTextViewTranslation = null;
    /**
     * Row views in insertion order; getCheckedTranslations reads it and init clears it.
     */
    private List<TranslationView> mTranslations = new ArrayList<>();

    public TranslationCategoryView(Context context) {
        super(context);
        init(context);
    }

    public TranslationCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TranslationCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void OnCheckedTranslation() {
        if (mListener != null) {
            mListener.OnCheckedTranslation();
        }
    }

    /**
     * Null entries are skipped. The row is built with the speakable and pair already stored, so
     * build sets those before it adds any row.
     */
    public void addTranslation(WordTranslation wordTranslation) {
        if ((mLinearLayoutRoot != null) && (wordTranslation != null)) {
            TranslationView view = new TranslationView(this.getContext());
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mLinearLayoutRoot.addView(view);
            mTranslations.add(view);
            view.build(wordTranslation, mSpeakable, mLanguagePair);
            view.setOnCheckedTranslationListener(this);
        }
    }

    /**
     * The heading is set before the rows are created; translationCategory and its translations
     * list must be non-null.
     */
    public void build(TranslationCategory translationCategory, ISpeakable speakable, LanguagePair2 languagePair) {
        this.mSpeakable = speakable;
        this.mLanguagePair = languagePair;
        this.mTranslationCategory = translationCategory;
        setCategoryName(translationCategory.category, translationCategory.name);

        for (WordTranslation translation : mTranslationCategory.translations) {
            addTranslation(translation);
        }
    }

    /**
     * Keeps only the rows whose isChecked is true and returns their WordTranslation objects in row
     * order as a new list.
     */
    public List<WordTranslation> getCheckedTranslations() {
        List<WordTranslation> result = new ArrayList<>();
        for (TranslationView wordTranslation : mTranslations) {
            if (wordTranslation.isChecked()) {
                result.add(wordTranslation.getWordTranslation());
            }
        }
        return result;
    }

    public void init(Context context) {
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view with attachToRoot true lets findViewById below find the heading
        // and the row container.
        layoutInflater.inflate(R.layout.layout_translation_category, this, true);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mLinearLayoutRoot = findViewById(R.id.linearlayout_translations);
        mTextViewCategoryName = findViewById(R.id.textview_category_name);

        mTranslations.clear();
    }

    /**
     * The name is shown only for a non-null category other than GENERAL; otherwise the heading
     * keeps the visibility set in the layout. Nothing here hides it again after it has been shown.
     */
    public void setCategoryName(ItemCategory category, String name) {
        if ((mTextViewCategoryName != null) && (category != null) && (category != ItemCategory.GENERAL)) {
            mTextViewCategoryName.setText(name);
            mTextViewCategoryName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener receives every toggle from any row in this category.
     */
    public void setOnCheckedTranslationListener(OnCheckedTranslationListener listener) {
        mListener = listener;
    }

}
