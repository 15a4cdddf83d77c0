/*
 * Backs the list for choosing the interface language, holding one item per LanguageId plus an
 * optional system-default entry. Items are sorted by the same order-then-name rule as the language
 * list. A single selected position is tracked and highlighted in onGetView. Each row switches
 * between two layouts: one shows the flag and names for a real language, the other shows the
 * system-default entry.
 */
package com.syladex.fc.viewadapter.languages.ui_lang_adapter;

import H2.ThemeColors;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.syladex.fc.R;
import com.syladex.fc.viewadapter.base.ListViewAdapter;

import java.util.Comparator;

import n2.LanguageInfo;
import n2.LanguageNames;
import n2.LanguageId;

import o2.FlagProvider;

public class UILangAdapter extends ListViewAdapter<UILangAdapterItemData, UILangAdapterItemView> {

    /**
     * Sorts ascending by order with 0 treated as Integer.MAX_VALUE, then by getOriginalName when
     * both names are non-null; null items or infos compare as equal. Example: orders 2, 0 and 5
     * sort as 2, 5, 0.
     */
    private static final Comparator<UILangAdapterItemData> comparator = new Comparator<UILangAdapterItemData>() {

        private int compareLOrder(LanguageInfo languageInfo1, LanguageInfo languageInfo2) {
            int order1 = normalizedOrder(languageInfo1.getOrder());
            int order2 = normalizedOrder(languageInfo2.getOrder());
            if (order1 < order2) {
                return -1;
            } else if (order1 > order2) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(UILangAdapterItemData o1, UILangAdapterItemData o2) {
            if ((o1 != null) && (o2 != null) && (o1.getInfo() != null) && (o2.getInfo() != null)) {
                int compareResult = compareLOrder(o1.getInfo(), o2.getInfo());
                if ((compareResult == 0) &&
                        (o1.getInfo().getOriginalName() != null) && (o2.getInfo().getOriginalName() != null)) {
                    return o1.getInfo().getOriginalName().compareTo(o2.getInfo().getOriginalName());
                }
                return compareResult;
            }
            return 0;
        }

        // An order of 0 means "no order", so such languages are sorted last
        private int normalizedOrder(int order) {
            return (order == 0) ? Integer.MAX_VALUE : order;
        }
    };
    /**
     * Position of the selected row, with -1 meaning none; it is stored as given and not updated
     * when items change.
     */
    private int _selectedItemIndex = -1;

    public UILangAdapter(Context context, int layoutResourceId, boolean templateDialog) throws ClassNotFoundException {
        // The item view class is named by a string, which must match the full name of
        // UILangAdapterItemView.
        super(context
                , comparator
                , "com.syladex.fc.viewadapter.languages.ui_lang_adapter.UILangAdapterItemView"
                , layoutResourceId);
    }

    private void applyVisibility(View v, boolean visible) {
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void addItem(LanguageId lang) {
        super.addItem(new UILangAdapterItemData(lang));
    }

    public void addSystemDefaultLanguageItem() {
        // The system-default entry carries LanguageId.UNKNOWN, so it is sorted by that language's
        // order, and getId(UNKNOWN) finds it.
        super.addItem(new UILangAdapterItemData());
    }

    public void clearSelectedItem() {
        _selectedItemIndex = -1;
    }

    public int getId(LanguageId language) {
        for (int i = 0; i < getCount(); i++) {
            // Compares with == and returns the first matching position, or -1 if none matches.
            if (getItem(i).language == language) {
                return i;
            }
        }
        return -1;
    }

    public void setSelectedItem(int index) {
        _selectedItemIndex = index;
    }

    @Override
    protected void onGetView(int position, UILangAdapterItemView view) {
        UILangAdapterItemData item = getItem(position);
        String originalName = LanguageNames.getNativeName(item.language);
        String name = item.getInfo()
                .getName();

        // The system-default entry also gets a flag lookup, using UNKNOWN.
        LanguageId langCode = LanguageId.fromId(item.language.getId());
        Integer flagId = FlagProvider.instance.get()
                .getFlag(langCode);
        if (flagId != null) {
            view.getImageViewFlag()
                    .setVisibility(View.VISIBLE);
            view.getImageViewFlag()
                    .setImageResource(flagId);
        } else {
            view.getImageViewFlag()
                    .setVisibility(View.INVISIBLE);
        }

        // Only one of the two layouts is visible per row; names and text colour are set only for
        // real languages, and the system-default layout's content is left unchanged.
        if (item.isSystemDefaultLanguage) {
            view.getConstraintLayoutLanguageItem()
                    .setVisibility(View.GONE);
            view.getConstraintLayoutSystemLanguageItem()
                    .setVisibility(View.VISIBLE);
        } else {
            view.getConstraintLayoutLanguageItem()
                    .setVisibility(View.VISIBLE);
            view.getConstraintLayoutSystemLanguageItem()
                    .setVisibility(View.GONE);
            view.getOriginalName()
                    .setText(originalName);
            view.getName()
                    .setText(name);
            int textColor = isEnabled(position) ? R.attr.text_color : R.attr.window_header_warning;
            view.getOriginalName()
                    .setTextColor(ThemeColors.instance.getColor(getContext(), textColor));
        }

        // The highlight, or the transparent default, is applied to both layouts, so whichever one
        // is visible shows it and colour left from earlier use is overwritten.
        int selectedItemColor = Color.parseColor("#00000000");
        if ((_selectedItemIndex >= 0) && (_selectedItemIndex == position)) {
            selectedItemColor = ThemeColors.instance.getColor(getContext(), R.attr.selected_color);
        }
        view.getConstraintLayoutLanguageItem()
                .setBackgroundColor(selectedItemColor);
        view.getConstraintLayoutSystemLanguageItem()
                .setBackgroundColor(selectedItemColor);
    }
}
