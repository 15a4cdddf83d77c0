/*
 * Lists language pairs as ListViewAdapter rows, showing both language names of each pair and
 * highlighting at most one marked row. The constructor copies each supplied pair, applies the
 * forceReverse flag to the copy and adds it unmarked. addItem or setMarkedItem later record the
 * marked row index in mMarkedItemId, which onGetView compares with every position it binds.
 * Language names come from the LanguageHelper reached through MainApplication, so the context's
 * application must be a MainApplication. Bold and normal typefaces are built once per adapter and
 * reused for every row.
 */
package com.syladex.fc.presentation.viewadapter.languages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.syladex.fc.R;
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter;

import java.util.List;

import app.util2.AppUtilsKt;

import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import com.syladex.fc.base.sqlite.IndexType;

public class LanguageNavigationAdapter extends ListViewAdapter<LanguageNavigationAdapter.ItemData, LanguageNavigationAdapter.ItemView>
{
    /**
     * Row position of the highlighted item; -1 means no row is marked, since positions start at 0.
     * Only one index is kept, so a newer mark replaces an older one.
     */
    private Integer mMarkedItemId = -1;
    /**
     * Field initializers run after the super constructor has returned, so getContext() is usable
     * here; both typefaces are resolved once rather than loading the font for each row.
     */
    private final Typeface typefaceBold = getTypefaceBold();
    private final Typeface typefaceNormal = getTypefaceNormal();

    public static class ItemData extends ListViewAdapter.ItemData
    {
        LanguagePair2 mPair;

        public ItemData(LanguagePair2 _pair)
        {
            super(false);
            mPair = _pair;
        }
    }

    public LanguageNavigationAdapter(Context context, List<LanguagePair2> languages, boolean forceReverse) throws ClassNotFoundException
    {
        super(context, ItemView.class.getName(), R.layout.item_language_navigation);
        if (!AppUtilsKt.isEmptyCollection(languages))
        {
            for (LanguagePair2 pair : languages)
            {
                // reversed is set on the new object, not on the caller's pair, so every row gets
                // the same forceReverse value.
                LanguagePair2 languagePairImpl = new LanguagePair2(pair);
                languagePairImpl.reversed = forceReverse;
                addItem(languagePairImpl, false);
            }
        }
    }

    private MainApplication getApplication()
    {
        return ((MainApplication)getContext().getApplicationContext());
    }

    private LanguageHelper getLanguageHelper()
    {
        return getApplication().getProvider().getInfrastructure().getHelpers().getLanguageHelper();
    }
    /**
     * Inter in bold weight, or the platform sans-serif bold when ResourcesCompat.getFont returns
     * null.
     */
    private Typeface getTypefaceBold() {
        Typeface font = ResourcesCompat.getFont(getContext(), R.font.inter_font);
        if (font == null) {
            return Typeface.create("sans-serif", Typeface.BOLD);
        }
        return Typeface.create(font, Typeface.BOLD);
    }
    /**
     * Inter as loaded, or sans-serif normal when the font resource yields null.
     */
    private Typeface getTypefaceNormal() {
        Typeface font = ResourcesCompat.getFont(getContext(), R.font.inter_font);
        if (font == null) {
            return Typeface.create("sans-serif", Typeface.NORMAL);
        }
        return font;
    }

    /**
     * Relies on the base addItem returning the new row's position; with isMarked true this row
     * becomes the single marked row, replacing any earlier mark.
     */
    public void addItem(LanguagePair2 pair, boolean isMarked)
    {
        int pos = addItem(new ItemData(pair));
        if (isMarked)
            mMarkedItemId = pos;
    }

    /**
     * Marks each row whose pair containsBoth the first and second languages of the argument. The
     * loop does not stop at a match, so the last matching row wins; if no row matches, the
     * previous mark is kept.
     */
    public void setMarkedItem(LanguagePair2 pair)
    {
        for (int i=0; i<getCount(); i++)
        {
            ItemData item = getItem(i);
            if (item != null)
            {
                LanguagePair2 p = item.mPair;
                LanguageType f1 = ((LanguagePair2) pair).getFirst();
                LanguageType f2 = ((LanguagePair2) pair).getSecond();
                if (((LanguagePair2) p).containsBoth(f1, f2))
                    mMarkedItemId = i;
            }
        }
    }

    /**
     * Both branches of each style choice are applied every time, so a recycled row view that was
     * once marked loses its bold text and selection background when it binds an unmarked position.
     */
    @Override
    public void onGetView(int position, ItemView itemView)
    {
        ItemData item = getItem(position);

        if (item != null)
        {
            LanguagePair2 pair = item.mPair;

            // Each TextView shows one side of the pair, chosen by IndexType.FIRST or
            // IndexType.SECOND through LanguageHelper.
            itemView.mTextViewFirstLanguage.setText(getLanguageHelper().getLanguageName(pair, IndexType.FIRST, false));
            itemView.mTextViewSecondLanguage.setText(getLanguageHelper().getLanguageName(pair, IndexType.SECOND, false));
            itemView.mTextViewFirstLanguage.setTypeface(position == mMarkedItemId ? typefaceBold : typefaceNormal);
            itemView.mTextViewSecondLanguage.setTypeface(position == mMarkedItemId ? typefaceBold : typefaceNormal);
            // The marked row takes the theme's colorLongItemSelection; other rows are set
            // transparent rather than left as they were.
            itemView._constraintLayoutRoot.setBackgroundColor(position == mMarkedItemId ? AppUtilsKt.getThemeColor(getContext(), R.attr.colorLongItemSelection) : Color.TRANSPARENT);

        }
    }

    /**
     * Holds the views of one item_language_navigation row; init looks them up once so onGetView
     * can bind without repeated findViewById calls.
     */
    public static class ItemView implements ListViewAdapter.ItemView
    {
        View mView;

        TextView mTextViewFirstLanguage;
        TextView mTextViewSecondLanguage;

        ConstraintLayout _constraintLayoutRoot;

        @Override
        public void init(View view, int type)
        {
            mView = view;

            _constraintLayoutRoot = mView.findViewById(R.id.constraintlayout_root);
            mTextViewFirstLanguage = mView.findViewById(R.id.textview_first_language);
            mTextViewSecondLanguage = mView.findViewById(R.id.textview_second_language);
        }

        @Override
        public View getView() {
            return mView;
        }
    }
}
