/*
 * Builds the styled word-count label for a category row. The number of words with NORMAL status is
 * put into the words_unit plural resource, and the whole text is given the size from the
 * launcher_category_category_size dimension and the colour from the categorySizeText theme
 * attribute.
 */
package com.syladex.fc.viewadapter.sectioned;

import H2.a_2;
import H2.e_2;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.syladex.fc.R;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.viewadapter.categories.CategoryListAdapterItemView;

public class SectionedAdapterHelper {
    static public CharSequence getCategorySizeText(Context context, CategoryListAdapterItemView itemView) {
        e_2 localizer = e_2.c();
        Integer totalWordsNumber = (Integer)itemView.getNumberOfWords(IState.ExtraStatus.NORMAL);
        String categorySizeText = localizer.i(R.plurals.words_unit, totalWordsNumber, totalWordsNumber).toString();

        SpannableString spannable = new SpannableString(categorySizeText);
        int categorySize = a_2.a.K(context, R.dimen.launcher_category_category_size);
        int categorySizeTextColor = a_2.a.m(context, R.attr.categorySizeText);

        // AbsoluteSizeSpan with a plain int takes the size in pixels; both spans cover the entire
        // string with no flags.
        spannable.setSpan(new AbsoluteSizeSpan(categorySize), 0, categorySizeText.length(), 0);
        spannable.setSpan(new ForegroundColorSpan(categorySizeTextColor), 0, categorySizeText.length(), 0);
        return spannable;
    }
}
