/*
 * Checks whether a text already appears as a word on one language side of some record, ignoring
 * case and surrounding whitespace. A check searches the whole tree holding the configured
 * category, starting at its top category and recursing through subcategories. When whole-database
 * checking is enabled and a database was found at construction, it instead searches every base of
 * that database whose language pair matches the configured pair. The record set through setRecord
 * is skipped, so an edited record never matches itself, and setCheck(false) makes every check
 * report no duplicate.
 */
package com.syladex.fc.editing.auxiliary;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.editing.interfaces.IDuplicateCheckerListener;

import z2.LanguagePair;
import z2.LanguageSide;

public class DuplicateCheckerListener implements IDuplicateCheckerListener {
    protected IBase mCategory;
    protected IRecord mRecord;
    protected LanguagePair mLanguagePair;
    protected LanguageSide mType;
    protected IEntireDataBase mDatabase;
    protected boolean mDirection;
    protected boolean mCheck = true;
    protected boolean mCheckInWholeDatabase = false;


    /**
     * mDatabase is set only when the category has a parent; otherwise it stays null and
     * isDuplicate falls back to the category search even with whole-database checking on.
     */
    public DuplicateCheckerListener(IBase aCategory, LanguageSide aType, LanguagePair languagePair, boolean aDirection) {
        mRecord = null;
        mCategory = aCategory;
        mType = aType;
        mDirection = aDirection;
        mLanguagePair = languagePair;
        if (mCategory != null && mCategory.getParent() != null) {
            mDatabase = mCategory.getTopEntireDataBase();
        }
    }

    /**
     * Depth-first search that scans this base's own records first and descends into subcategories
     * only when none matched, stopping at the first hit.
     */
    private boolean findDuplicateInCategory(IBase aBase, String aText) {
        boolean result = false;
        if (aBase != null) {
            for (int i = 0; i < aBase.getRecordSize(); i++) {
                IRecord rec = aBase.getRecord(i);
                // the record being edited is not a duplicate of itself
                boolean sameRecords = mRecord != null && rec != null && mRecord.getId() == rec.getId();
                if (rec != null && !sameRecords) {
                    // mType.getIndex(mDirection) picks which word slot of each record is compared.
                    IWord word = rec.getWord(mType.getIndex(mDirection));
                    // Both sides are trimmed and lowercased, so " Haus" and "haus" count as equal;
                    // aText must not be null.
                    if (word != null && word.getWord().trim().toLowerCase().equals(aText.trim().toLowerCase())) {
                        result = true;
                        break;
                    }
                }
            }

            if (!result) {
                for (IBase base : aBase.getSubCategories()) {
                    result = findDuplicateInCategory(base, aText);
                    if (result) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean isDuplicate(String aText) {
        boolean result = false;
        if (mCheck) {
            if (mCheckInWholeDatabase && mDatabase != null) {
                result = isDuplicateInWholeDatabase(aText);
            } else {
                result = isDuplicateInCategory(mCategory, aText);
            }
        }
        return result;
    }

    protected boolean isDuplicateInCategory(IBase aCategory, String aText) {
        boolean result = false;
        if (aCategory != null) {
            // Searching from the top category means siblings and ancestors of aCategory are
            // covered too.
            IBase base = aCategory.getTopCategory();
            result = findDuplicateInCategory(base, aText);
        }
        return result;
    }

    protected boolean isDuplicateInWholeDatabase(String aText) {
        boolean result = false;
        if (mDatabase != null) {

            for (IBase base : mDatabase.getBases()) {
                // Only bases whose language pair matches both languages of mLanguagePair are
                // searched.
                if (base.getLanguagePair().matches(mLanguagePair.getLanguage(LanguageSide.FIRST), mLanguagePair.getLanguage(LanguageSide.SECOND))) {
                    result = isDuplicateInCategory(base, aText);
                    if (result) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    public void setCheck(boolean aCheck) {
        mCheck = aCheck;
    }

    public void setCheckInWholeDatabase(boolean aCheck) {
        mCheckInWholeDatabase = aCheck;
    }


    public void setRecord(IRecord aRecord) {
        mRecord = aRecord;
    }

}
