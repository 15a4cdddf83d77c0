/*
 * Decides whether a typed word already exists in a category tree or, optionally, in every base of
 * the database that uses the same language pair. isDuplicate is the entry point. It returns false
 * when checking is off and searches the whole database when that mode is on and a database was
 * found. Otherwise it searches the tree holding mCategory, starting from its top category. Each
 * record has one word compared, chosen by mType and mDirection, with surrounding whitespace and
 * letter case ignored. The record set through setRecord is skipped, so a record being edited does
 * not match itself.
 */
package com.syladex.fc.presentation.interfaces;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;

import java.util.Iterator;

import app.grammar.LanguagePair2;
import com.syladex.fc.base.sqlite.IndexType;

public class DuplicateCheckerListener implements IDuplicateCheckerListener 
{
    protected LanguagePair2 mLanguagePair;
    protected IEntireDataBase mDatabase;
    protected IBase mCategory;
    protected IndexType mType;
    protected boolean mDirection;
    protected boolean mCheck=true;
    protected boolean mCheckInWholeDatabase=false;
    protected IRecord mRecord=null;
    
    
    public DuplicateCheckerListener(IBase category, IndexType _type, LanguagePair2 languagePair, boolean direction)
    {
        mCategory = category;
        mType = _type;
        mDirection = direction;
        mLanguagePair = languagePair;
        
        // The database is looked up only for a category that has a parent. For a null or
        // parentless category mDatabase stays null, and a whole-database check falls back to the
        // category search.
        if(mCategory!=null && mCategory.getParent()!=null)
        {
            mDatabase = mCategory.getTopEntireDataBase();            
        }
    }
    
    public void setCheck(boolean check)
    {
        mCheck = check;
    }

    public void setCheckInWholeDatabase(boolean check)
    {
        mCheckInWholeDatabase = check;
    }
    
    public void setRecord(IRecord record)
    {
        mRecord = record;
    }
    
    // проверяет совпадает ли в текущей категории слово или выражение, которое в record
    // из mType
    private boolean findDuplicateInCategory(IBase category,String str)
    {   	
    	if(category!=null)
    	{    
    		// All records at this level are scanned before any subcategory, and the search then
    		// goes depth-first into getSubCategories, returning at the first match.
    		for(int i=0;i<category.getRecordSize();i++)
    		{
    			IRecord rec = category.getRecord(i);
    			
    			boolean sameRecord = false;
    			
    			// Records are compared by id, so any record with the same id as mRecord is
    			// skipped, even if it is a different object.
    			if(mRecord!=null && rec!=null)
    			{
    				if(mRecord.getId()==rec.getId())
    				{
    					sameRecord = true;
    				}
    			}
    			
    			if(rec!=null && !sameRecord)
    			{
    				// Which word of the record is compared depends on both mType and mDirection.
    				IWord word = rec.getWord(mType.getType(mDirection));
    				
    				if(word!=null)
    				{
    					// Both sides are trimmed and lower-cased in the default locale, so " Cat "
    					// in a record matches "cat". A null str throws NullPointerException once a
    					// record with a word is reached.
    					if(word.getWord().trim().toLowerCase().equals(str.trim().toLowerCase()))
    					{
    						return true;
    					}
    				}    				
    			}    		
    		}
    		
    		Iterator<IBase> catIterator = category.getSubCategories().iterator();
    		
    		while(catIterator.hasNext())
    		{
    			IBase cat = catIterator.next();
    			
    			if(findDuplicateInCategory(cat,str))
    			{
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
	@Override
	public boolean isDuplicate(String str) 
	{
		// With checking switched off, no string is ever reported as a duplicate.
		if(mCheck==true)
		{
			if(mCheckInWholeDatabase==true && mDatabase!=null)
			{
				return isDuplicateInWholeDatabase(str);
			}
			else
			{
				return isDuplicateInCategory(mCategory,str);
			}
		}
		return false;
	}	
	
	public boolean isDuplicateInCategory(IBase category,String str)
	{
		boolean res = false;
		if(category!=null)
		{    
			// The search starts at the top category, so passing a subcategory still checks its
			// whole tree, sibling branches included.
			IBase topCategory = category.getTopCategory();
			res = findDuplicateInCategory(topCategory,str);
		}
		return res;
	}
	
	public boolean isDuplicateInWholeDatabase(String str)
	{
    	if(mDatabase!=null)
    	{
    		Iterator<IBase> baseIterator = mDatabase.getBases().iterator();
    		
    		while(baseIterator.hasNext())
    		{
    			IBase base = baseIterator.next();
    			
    			// A base is searched only when its language pair contains both languages of this
    			// checker's pair. The casts require every base to return a LanguagePair2.
    			if(((LanguagePair2) base.getLanguagePair()).containsBoth(((LanguagePair2) mLanguagePair).getBySlot(IndexType.FIRST),((LanguagePair2) mLanguagePair).getBySlot(IndexType.SECOND)))
    			{
    				if(isDuplicateInCategory(base,str))
    				{
    					return true;
    				}
    			}
    		}
    	}
    	return false;
	}	
}
