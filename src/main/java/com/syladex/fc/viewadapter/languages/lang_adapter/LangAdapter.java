/*
 * Backs a list of languages, one row per LanguageInfo, kept in the order set by a shared
 * comparator: ascending order value with unordered entries last, then by original name. One row
 * can be highlighted as selected, and rows can be disabled as a group. At most one language at a
 * time can be swapped for an explanatory entry that remembers which language it explains.
 * onGetView reads this state for each row to set the flag, the names, the optional category and
 * TTS icons, the text colour and the background. disable only greys rows out after
 * setDisableOption has been called, because isEnabled checks that flag first.
 */
package com.syladex.fc.viewadapter.languages.lang_adapter;

import H2.ThemeColors;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.syladex.fc.R;
import com.syladex.fc.helpers.LanguageHelper;
import com.syladex.fc.viewadapter.base.ListViewAdapter;

import java.util.Comparator;
import java.util.List;

import n2.LanguageInfo;
import n2.LanguageNames;
import n2.LanguageId;

import o2.FlagProvider;

public class LangAdapter extends ListViewAdapter<LangAdapterItemData, LangAdapterItemView> {

    /**
     * Sorts by normalized order and breaks ties with getOriginalName; pairs where either item or
     * its info is null compare as equal. Example: orders 3, 0 and 1 sort as 1, 3, 0, because 0
     * becomes Integer.MAX_VALUE.
     */
    private static Comparator<LangAdapterItemData> comparator = new Comparator<LangAdapterItemData>() {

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
        public int compare(LangAdapterItemData o1, LangAdapterItemData o2) {
            if ((o1 != null) && (o2 != null) && (o1.getInfo() != null) && (o2.getInfo() != null)) {
                int compareResult = compareLOrder(o1.getInfo(), o2.getInfo());
                // Names break ties only when both are non-null; otherwise equal orders return 0
                // and the two items are treated as equal.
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
     * Set once in the constructor; gates the predefined-category and TTS icons in onGetView.
     */
    private boolean templateDialog;
    /**
     * Turned on by setDisableOption and never turned off here; while it is false every row is
     * enabled, whatever the item flags say.
     */
    private boolean disableOption = false;
    /**
     * The language currently shown through an explanatory entry, or null when no swap is active.
     */
    private LanguageInfo _explanatoryForLanguage = null;
    /**
     * Position of the highlighted row, with -1 meaning none; it is stored as a plain position and
     * nothing here updates it when the list changes.
     */
    private int _selectedItemIndex = -1;

    public LangAdapter(Context context, int layoutResourceId, boolean templateDialog) throws ClassNotFoundException {
        // The item view class is passed by its full name as a string, so this string must be kept
        // in step with that class if it is renamed or moved.
        super(context
                , LangAdapter.comparator
                , "com.syladex.fc.viewadapter.languages.lang_adapter.LangAdapterItemView"
                , layoutResourceId);
        this.templateDialog = templateDialog;
    }

    private void applyVisibility(View v, boolean visible) {
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void addItem(LanguageInfo lang) {
        addItem(lang, false, false);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !disableOption;
    }

    public void clearExplanatoryIndex() {
        if (_explanatoryForLanguage != null) {
            for (int i = 0; i < getCount(); i++) {
                LangAdapterItemData idx = getItem(i);
                // Each explanatory entry is replaced by a fresh item for the language it stood in
                // for, restoring the plain row; the restored item has default flags, so its
                // disabled, category and TTS flags are not carried over.
                if (idx.lang.getId() == LanguageId.EXPL.getId()) {
                    getItems().set(i, new LangAdapterItemData(idx.explanationForWhichLanguage));
                }
            }
            _explanatoryForLanguage = null;
        }
    }

    public void clearSelectedItem() {
        _selectedItemIndex = -1;
    }

    /**
     * Each entry of langIdxs is used as a list position, not a language id. All items are first
     * reset to enabled, so each call replaces the previous disabled set instead of adding to it;
     * positions that return no item are skipped.
     */
    public void disable(List<Integer> langIdxs) {
        for (LangAdapterItemData item : getItems()) {
            item.disabled = false;
        }
        for (int langId : langIdxs) {
            LangAdapterItemData item = getItem(langId);
            if (item != null) {
                item.disabled = true;
            }
        }
        notifyDataSetChanged();
    }

    public int getId(LanguageInfo language) {
        for (int i = 0; i < getCount(); i++) {
            // Matches by reference, so only the exact LanguageInfo instance stored in the list is
            // found; otherwise returns -1.
            if (getItem(i).lang == language) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean res = true;
        if (disableOption) {
            LangAdapterItemData idx = getItem(position);
            res = (idx != null) && (!idx.disabled);
        }
        return res;
    }

    public void setDisableOption() {
        disableOption = true;
    }

    public void setExplanatoryForLanguage(LanguageInfo lang) {
        // Only one explanatory swap exists at a time, so the previous one is undone first.
        if (_explanatoryForLanguage != null) {
            clearExplanatoryIndex();
        }
        _explanatoryForLanguage = lang;
        for (int i = 0; i < getCount(); i++) {
            LangAdapterItemData idx = getItem(i);
            if (idx.lang.getId() == lang.getId()) {
                // The matching row is replaced in place, without re-sorting, by an EXPL item that
                // records lang; like the restored item, the new item has default flags.
                getItems().set(i, new LangAdapterItemData(LanguageId.EXPL, lang));
            }
        }
    }

    public void setSelectedItem(int index) {
        _selectedItemIndex = index;
    }

    public void addItem(LanguageInfo lang, boolean hasPredefinedCategories, boolean hasTtsSupport) {
        LangAdapterItemData itemDate = new LangAdapterItemData(lang, hasPredefinedCategories, hasTtsSupport);
        addItem(itemDate);
    }

    @Override
    protected void onGetView(int position, LangAdapterItemView view) {
        LangAdapterItemData item = getItem(position);
        String originalName = LanguageNames.getNativeName(item.lang);
        String name = item.getInfo()
                .getName();

        // For an explanatory row, the native name of EXPL is replaced with a name derived from the
        // language it explains.
        if (item.lang.getId() == LanguageId.EXPL.getId()) {
            originalName = LanguageHelper.getExplanatoryLanguageName(item.explanationForWhichLanguage, false);
        }
        LanguageId langCode = LanguageId.fromId(item.lang.getId());
        Integer flagId = FlagProvider.instance.get()
                .getFlag(langCode);
        // A missing flag hides the image with INVISIBLE rather than GONE, so the row keeps the
        // flag's space and the names stay aligned.
        if (flagId != null) {
            view.getImageViewFlag()
                    .setVisibility(View.VISIBLE);
            view.getImageViewFlag()
                    .setImageResource(flagId);
        } else {
            view.getImageViewFlag()
                    .setVisibility(View.INVISIBLE);
        }
        view.getOriginalName()
                .setText(originalName);
        view.getName()
                .setText(name);
        // The category and TTS icon views may be absent from the layout, hence the null checks;
        // each icon shows only in a template dialog and only when the item has that feature.
        if (view.getIvDefaultCategory() != null) {
            applyVisibility(view.getIvDefaultCategory(), templateDialog && item.hasDefaultCategoryIndex());
        }
        if (view.getImageViewTtsSupport() != null) {
            applyVisibility(view.getImageViewTtsSupport(), templateDialog && item.hasTtsSupport());
        }

        // Disabled rows take the warning colour; isEnabled returns true for every row unless
        // setDisableOption was called.
        int textColor = isEnabled(position) ? R.attr.text_color : R.attr.window_header_warning;
        view.getOriginalName()
                .setTextColor(ThemeColors.instance.getColor(getContext(), textColor));
        // Unselected rows get a fully transparent background, which overwrites any highlight set
        // earlier on the same view.
        int selectedItemColor = Color.parseColor("#00000000");
        if ((_selectedItemIndex >= 0) && (_selectedItemIndex == position)) {
            selectedItemColor = ThemeColors.instance.getColor(getContext(), R.attr.selected_color);
        }
        view.getConstraintLayoutMain()
                .setBackgroundColor(selectedItemColor);
    }
}
