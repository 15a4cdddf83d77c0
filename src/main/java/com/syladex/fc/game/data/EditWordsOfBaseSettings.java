/*
 * Holds the word sorting order and whether the hidden-words section is folded, and copies both to
 * and from a PreferenceParams store. load and save each do nothing and return false when given
 * null, and return true otherwise.
 */
package com.syladex.fc.game.data;

import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.enums.WordSortingType;

public class EditWordsOfBaseSettings {
    private WordSortingType mSortingType = WordSortingType.LEARNED_DATE_ASCENDING;
    private boolean mFoldHiddenSection = false;

    /**
     * A new object sorts alphabetically, replacing the field's initial value, while load falls
     * back to learned-date ascending when nothing is stored.
     */
    public EditWordsOfBaseSettings() {
        mSortingType = WordSortingType.ALPHABET_ASCENDING;
    }

    public boolean getFoldHiddenSection() {
        return mFoldHiddenSection;
    }

    public WordSortingType getSortingType() {
        return mSortingType;
    }

    public boolean load(PreferenceParams params) {
        if (params != null) {
            int sortingType = params.getParam(PreferenceParams.Types.WORD_SORTING_TYPE, WordSortingType.LEARNED_DATE_ASCENDING.getId());
            boolean foldHiddenSection = params.getParam(PreferenceParams.Types.FOLD_HIDDEN_WORD_SECTION, false);
            // An unknown stored id gives null here and is replaced by learned-date ascending, so a
            // successful load never leaves the sorting type null.
            WordSortingType sortType = WordSortingType.getById(sortingType);
            if (sortType == null) {
                sortType = WordSortingType.LEARNED_DATE_ASCENDING;
            }
            setSortingType(sortType);
            setFoldHiddenSection(foldHiddenSection);
            return true;
        }
        return false;
    }

    public boolean save(PreferenceParams params) {
        if (params != null) {
            params.setParam(PreferenceParams.Types.WORD_SORTING_TYPE, mSortingType.getId());
            params.setParam(PreferenceParams.Types.FOLD_HIDDEN_WORD_SECTION, mFoldHiddenSection);
            return true;
        }
        return false;
    }

    public void setFoldHiddenSection(boolean foldHiddenSection) {
        mFoldHiddenSection = foldHiddenSection;
    }

    public void setSortingType(WordSortingType sortingType) {
        mSortingType = sortingType;
    }
}
