/*
 * Holds one language row for a ListViewAdapter: the language, an optional language it explains,
 * and flags for predefined categories, text-to-speech and a disabled state. Equality depends only
 * on lang.code and the hash only on lang, so two entries for the same language with different
 * flags compare equal.
 */
package com.syladex.fc.presentation.viewadapter.languages.lang_adapter;

import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter;

import com.syladex.core.languages.LanguageType;

public class LangAdapterItemData extends ListViewAdapter.ItemData {
    public LanguageType lang;
    public LanguageType explanationForWhichLanguage;
    public boolean hasPredefinedCategories;
    public boolean hasTtsSupport;
    /**
     * No constructor sets this; it stays false until a caller assigns it.
     */
    public boolean disabled = false;

    /**
     * Delegates with both capability flags false and no explanation language.
     */
    public LangAdapterItemData(LanguageType l) {
        this(l, false, false);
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
        // Only the code is compared; the flags and explanationForWhichLanguage are ignored. lang
        // must be non-null on both sides, since it is dereferenced here.
        if (lang.code != other.lang.code)
            return false;
        return true;
    }

    public LanguageType getInfo() {
        return lang;
    }

    /**
     * Reports the hasPredefinedCategories flag under a different name.
     */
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
        // A null lang gives 31 * 1 + 0 = 31.
        result = prime * result + ((lang == null) ? 0 : lang.hashCode());
        return result;
    }

    /**
     * Used for an entry that explains another language; both capability flags start false.
     */
    public LangAdapterItemData(LanguageType l, LanguageType explanationForWhichLanguage) {
        super(false);
        lang = l;
        this.explanationForWhichLanguage = explanationForWhichLanguage;
        hasPredefinedCategories = false;
        hasTtsSupport = false;
    }

    public LangAdapterItemData(LanguageType l, boolean hasPredefinedCategoryIndex, boolean hasTtsSupport) {
        super(false);
        lang = l;
        this.explanationForWhichLanguage = null;
        hasPredefinedCategories = hasPredefinedCategoryIndex;
        this.hasTtsSupport = hasTtsSupport;
    }
}
