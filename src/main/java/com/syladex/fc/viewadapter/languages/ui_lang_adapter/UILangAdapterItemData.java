/*
 * Holds one interface-language row, which is either a real LanguageId or the system-default entry.
 */
package com.syladex.fc.viewadapter.languages.ui_lang_adapter;

import com.syladex.fc.viewadapter.base.ListViewAdapter;

import n2.LanguageId;

public class UILangAdapterItemData extends ListViewAdapter.ItemData {
    public LanguageId language;
    public boolean isSystemDefaultLanguage;

    public UILangAdapterItemData(LanguageId language) {
        super(false);
        this.language = language;
        this.isSystemDefaultLanguage = false;
    }

    public UILangAdapterItemData() {
        super(false);
        // The system-default entry uses UNKNOWN as its language, so it compares equal to any item
        // built from UNKNOWN.
        this.language = LanguageId.UNKNOWN;
        this.isSystemDefaultLanguage = true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        UILangAdapterItemData other = (UILangAdapterItemData) obj;
        // Equality uses only the language id and ignores isSystemDefaultLanguage.
        if (language.getId() == other.language.getId())
            return true;
        return false;
    }

    public LanguageId getInfo() {
        return language;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((language == null) ? 0 : language.hashCode());
        return result;
    }
}
