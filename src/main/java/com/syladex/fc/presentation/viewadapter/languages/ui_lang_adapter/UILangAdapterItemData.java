/*
 * Holds one interface-language row for a ListViewAdapter, either a specific LanguageType or the
 * system-default choice. The no-argument constructor builds the system-default entry with language
 * NONE, and equality compares only language.code.
 */
package com.syladex.fc.presentation.viewadapter.languages.ui_lang_adapter;

import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter;

import com.syladex.core.languages.LanguageType;

public class UILangAdapterItemData extends ListViewAdapter.ItemData {
    public LanguageType language = null;
    public boolean isSystemDefaultLanguage = false;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        UILangAdapterItemData other = (UILangAdapterItemData) obj;
        // isSystemDefaultLanguage is not compared, so the system-default entry equals any entry
        // whose language has the same code as NONE.
        if (language.code != other.language.code)
            return false;
        return true;
    }

    public LanguageType getInfo() {
        return language;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((language == null) ? 0 : language.hashCode());
        return result;
    }

    public UILangAdapterItemData() {
        super(false);
        language = LanguageType.NONE;
        isSystemDefaultLanguage = true;
    }

    /**
     * isSystemDefaultLanguage keeps its false default here.
     */
    public UILangAdapterItemData(LanguageType l) {
        super(false);
        language = l;
    }
}
