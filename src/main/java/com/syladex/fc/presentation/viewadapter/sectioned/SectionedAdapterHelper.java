/*
 * Builds the small, dimmed word-count label for a category row. The count is the item view's
 * number of words with ExtraStatus.NORMAL, formatted through the app Localizer's plural resource,
 * so the context's application must be a MainApplication.
 */
package com.syladex.fc.presentation.viewadapter.sectioned;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.syladex.fc.R;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.viewadapter.categories.CategoryListAdapterItemView;
import com.syladex.fc.statistic.sqlite.IState;

import app.util2.AppUtilsKt;
import app.util2.Localizer;

public class SectionedAdapterHelper {

    public static CharSequence getCategorySizeText(Context context, CategoryListAdapterItemView listViewAdapterItemView)
    {
        Localizer localizer = ((MainApplication) context.getApplicationContext()).getProvider().getInfrastructure().getCores().getLocalizer();
        int items = listViewAdapterItemView.getNumberOfWords(IState.ExtraStatus.NORMAL);
        // items is passed both as the quantity that picks the plural form and as the format
        // argument; for 5 words the form for 5 is chosen and 5 filled in.
        String size = localizer.getQuantityString(R.plurals.item_category_words_size, items, items).toString();
        SpannableString str = new SpannableString(size);
        int dimens = AppUtilsKt.getDimensionPixels(context, R.dimen.textSizeForSubSubItem);
        int color = AppUtilsKt.getThemeColor(context, R.attr.colorDisabledText);
        // Both spans cover the whole text, from index 0 to size.length(), so the full label takes
        // the sub-sub-item size and the disabled-text color.
        str.setSpan(new AbsoluteSizeSpan(dimens), 0, size.length(), 0);
        str.setSpan(new ForegroundColorSpan(color), 0, size.length(), 0);
        return str;
    }
}
