/*
 * Gives typed access to word-editing preferences stored in PreferenceParams. Each getter reads one
 * key and passes its own default constant, and each setter writes the key its matching getter
 * reads. Nothing is cached here, so every call goes to the preferences object.
 */
package com.syladex.fc.presentation.core.settings;

import com.syladex.fc.infrastructure.preferences.PreferenceParams;

public class WordEditSettings {

    /**
     * Defaults passed to getParam: duplicate checking and the Enter, icon and Cyrillic-warning
     * options start on, while checking across all categories starts off.
     */
    private static final boolean CHECK_DUPLICATES = true;
    private static final boolean CHECK_DUPLICATES_IN_ALL_CATEGORIES_DEFAULT = false;
    private static final boolean BY_ENTER_GO_TO_NEXT_FIELD_DEFAULT = true;
    private static final boolean SHOW_COPY_CLEAR_ICONS_DEFAULT = true;
    private static final boolean WARNING_FOR_CIRILLIC_CHARS_IN_LATIN_FIELDS_DEFAULT = true;
    private final PreferenceParams _preferences;

    public WordEditSettings(PreferenceParams preferences) {
        _preferences = preferences;
    }

    /**
     * Stored under the WORD_EDIT_SETTINGS key, which setByEnterGoToNextField also writes.
     */
    public boolean getByEnterGoToNextField() {
        return _preferences.getParam(PreferenceParams.Types.WORD_EDIT_SETTINGS, BY_ENTER_GO_TO_NEXT_FIELD_DEFAULT);
    }

    public boolean getCheckDuplicates() {
        return _preferences.getParam(PreferenceParams.Types.CHECK_DUPLICATES, CHECK_DUPLICATES);
    }

    public boolean getCheckDuplicatesInAllCategories() {
        return _preferences.getParam(PreferenceParams.Types.CHECK_DUPLICATES_IN_ALL_CATEGORIES, CHECK_DUPLICATES_IN_ALL_CATEGORIES_DEFAULT);
    }

    /**
     * Getter and setter both use the SHOW_COPY_PASTE_ICONS_SETTINGS key.
     */
    public boolean getShowCopyClearIcons() {
        return _preferences.getParam(PreferenceParams.Types.SHOW_COPY_PASTE_ICONS_SETTINGS, SHOW_COPY_CLEAR_ICONS_DEFAULT);
    }

    public boolean getWarningForCirillicCharsInLatinFields() {
        return _preferences.getParam(PreferenceParams.Types.WARNING_FOR_CIRILLIC_CHARS_IN_LATIN_FIELDS, WARNING_FOR_CIRILLIC_CHARS_IN_LATIN_FIELDS_DEFAULT);
    }

    public void setByEnterGoToNextField(boolean value) {
        _preferences.setParam(PreferenceParams.Types.WORD_EDIT_SETTINGS, value);
    }

    public void setCheckDuplicates(boolean value) {
        _preferences.setParam(PreferenceParams.Types.CHECK_DUPLICATES, value);
    }

    public void setCheckDuplicatesInAllCategories(boolean value) {
        _preferences.setParam(PreferenceParams.Types.CHECK_DUPLICATES_IN_ALL_CATEGORIES, value);
    }

    public void setShowCopyClearIcons(boolean value) {
        _preferences.setParam(PreferenceParams.Types.SHOW_COPY_PASTE_ICONS_SETTINGS, value);
    }
}
