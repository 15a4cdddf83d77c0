/*
 * A vertical view for one TranslationCategory: an optional name header and one TranslationView row
 * per word translation. build stores the speaker and language pair, sets the header, then adds the
 * rows. Each row registers this view as its check listener, so row events are relayed to this
 * view's own listener. getCheckedTranslations returns the WordTranslations of the rows that report
 * checked.
 */
package com.syladex.fc.controls.traslation;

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

public class TranslationCategoryView extends LinearLayout implements OnCheckedTranslationListener {
    private LinearLayout mLinearLayoutRoot;
    private TextView mTextViewCategoryName;

    private TranslationCategory mTranslationCategory = null;
    private ISpeakable mSpeakable = null;
    private LanguagePair mLanguagePair = null;
    private OnCheckedTranslationListener mListener = null;

    private TextView mTextViewTranslation = null;
    /**
     * Rows in insertion order, used when collecting checked items.
     */
    private List<TranslationView> mTranslations;

    public TranslationCategoryView(Context context) {
        super(context);
        init(context);
    }


    public TranslationCategoryView( Context context,  AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TranslationCategoryView( Context context,  AttributeSet attrs,  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init( Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must precede the findViewById lookups below.
        inflater.inflate(R.layout.layout_translation_category, this, true);
        setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));


        mLinearLayoutRoot = (LinearLayout)findViewById(R.id.linearlayout_translations);
        mTextViewCategoryName = (TextView)findViewById(R.id.textview_category_name);
        mTranslations = new ArrayList<TranslationView>();
    }

    protected void setCategoryName( CategoryType type, String name) {
        // The name is shown only for non-null types other than GENERAL. Otherwise the header keeps
        // whatever state the inflated layout gives it.
        if (this.mTextViewCategoryName == null || type == null || type == CategoryType.GENERAL)
            return;
        this.mTextViewCategoryName.setText(name);
        this.mTextViewCategoryName.setVisibility(VISIBLE);
    }

    public void addTranslation(WordTranslation translation)
    {
        // Null translations are skipped.
        if (mLinearLayoutRoot == null || translation == null)
            return;

        TranslationView view = new TranslationView(this.getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Rows receive the speaker and pair stored by build, so build sets them before adding
        // rows. The listener is attached only after the row is built.
        this.mLinearLayoutRoot.addView(view);
        this.mTranslations.add(view);
        view.build(translation, mSpeakable, mLanguagePair);
        view.setOnCheckedTranslationListener(this);
    }


    /**
     * The category and its translations list are dereferenced directly, so both must be non-null.
     * Rows are only appended, never cleared.
     */
    public void build( TranslationCategory translationCategory, ISpeakable iSpeakable,  LanguagePair languagePair)
    {
        mSpeakable = iSpeakable;
        mLanguagePair = languagePair;
        mTranslationCategory = translationCategory;

        setCategoryName(mTranslationCategory.type, mTranslationCategory.name);

        for (WordTranslation translation: mTranslationCategory.translations)
            addTranslation(translation);
    }

    /**
     * Keeps row order and leaves out rows that are not checked.
     */
    public List<WordTranslation> getCheckedTranslations(){
         List<WordTranslation> result = new ArrayList<WordTranslation>();
        for (TranslationView translationView: mTranslations)
            if (translationView.isChecked())
                result.add(translationView.getWordTranslation());


        return result;
    }

    public void setOnCheckedTranslationListener(OnCheckedTranslationListener listener){
        this.mListener = listener;
    }

    /**
     * Relays a row's event to the parent listener, if one is set.
     */
    @Override
    public void OnCheckedTranslation(){
        if (mListener != null)
            mListener.OnCheckedTranslation();
    }

}
