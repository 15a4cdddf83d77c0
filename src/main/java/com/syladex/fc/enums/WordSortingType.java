/*
 * Lists the orders in which a word list can be sorted, each pairing a numeric id with a string
 * resource for its label, and maps stored ids back to constants.
 */
package com.syladex.fc.enums;

import com.syladex.fc.R;

public enum WordSortingType implements IEnumIdAble<WordSortingType>
{
    
    ALPHABET_ASCENDING (0, R.string.wordsortingtype_alphabet_ascending),
    ALPHABET_DESCENDING (1, R.string.wordsortingtype_alphabet_descending),
    CREATION_DATE_ACSCENDING (2, R.string.wordsortingtype_creation_date_ascending),
    CREATION_DATE_DESCENDING (3, R.string.wordsortingtype_creation_date_descending),
    LEARNED_DATE_ASCENDING (4, R.string.wordsortingtype_learning_date_ascending),
    LEARNED_DATE_DESCENDING (5, R.string.wordsortingtype_learning_date_descending);

    /**
     * Numeric id used to look the constant up through getById; mResourceId is the string resource
     * of the label.
     */
    int mId = -1;
    int mResourceId = -1;
    
    WordSortingType(int id, int resourceId)
    {
        mId = id;
        mResourceId = resourceId;
    }
    
    /**
     * Linear search over all constants; an unknown id such as 6 returns null.
     */
    public static WordSortingType getById(int id) {
        for(WordSortingType e : values ()) {
            if(e.mId == id) return e;
        }
        return null;
    }
    
    @Override
    public int getId ()
    {
        return mId;
    }
    
    @Override
    public Integer getResourceId ()
    {
        return mResourceId;
    }
    
    @Override
    public WordSortingType [] getValues ()
    {
        return WordSortingType.values ();
    }
    
}
