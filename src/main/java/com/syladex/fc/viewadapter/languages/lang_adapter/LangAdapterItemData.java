/*
 * Holds the state of one LangAdapter row: the language, an optional language it explains, a
 * disabled flag and two feature flags that onGetView reads.
 */
package com.syladex.fc.viewadapter.languages.lang_adapter;

import com.syladex.fc.viewadapter.base.ListViewAdapter;

import n2.LanguageInfo;

public class LangAdapterItemData extends ListViewAdapter.ItemData {
    public LanguageInfo lang;
    /**
     * Set only by the two-language constructor; it is null for ordinary rows and is used to
     * restore the row when the explanatory swap is cleared.
     */
    public LanguageInfo explanationForWhichLanguage;
    /**
     * Mutable: LangAdapter.disable resets it and sets it on existing items.
     */
    public boolean disabled = false;
    public boolean hasPredefinedCategories;
    public boolean hasTtsSupport;

    public LangAdapterItemData(LanguageInfo lang) {
        this(lang, false, false);
    }

    public LangAdapterItemData(LanguageInfo lang, boolean hasPredefinedCategories, boolean hasTtsSupport) {
        super(false);
        this.lang = lang;
        this.explanationForWhichLanguage = null;
        this.hasPredefinedCategories = hasPredefinedCategories;
        this.hasTtsSupport = hasTtsSupport;
    }

    public LangAdapterItemData(LanguageInfo lang, LanguageInfo explForWhichLanguage) {
        super(false);
        this.lang = lang;
        this.explanationForWhichLanguage = explForWhichLanguage;
        this.hasPredefinedCategories = false;
        this.hasTtsSupport = false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LangAdapterItemData other = (LangAdapterItemData) obj;
        // Equality looks only at the language id, so items that differ in their flags or explained
        // language still compare equal.
        if (lang.getId() == other.lang.getId())
            return true;
        return false;
    }

    public LanguageInfo getInfo() {
        return lang;
    }

    public boolean hasDefaultCategoryIndex() {
        return hasPredefinedCategories;
    }

    public boolean hasTtsSupport() {
        return hasTtsSupport;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((lang == null) ? 0 : lang.hashCode());
        return result;
    }
}
