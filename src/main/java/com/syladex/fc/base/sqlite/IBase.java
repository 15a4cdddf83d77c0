package com.syladex.fc.base.sqlite;

import com.syladex.fc.statistic.sqlite.IStatistic;

import java.util.Date;
import java.util.List;

import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.core.languages.LanguageType;

/**
 * A category. It combines statistics, database ownership, dates, serialization that can include
 * children, and cloning.
 */
public interface IBase extends IStatistic, IDataBaseHolder, IDate, IExtSerializer, IClone<IBase>{
	
	/**
	 * Method sets extra status of category (<b>ExtraStatus.NORMAL</b> or <b>ExtraStatus.HIDED</b>).
	 */
	public void setExtraStatus(ExtraStatus status);
	
	/**
	 * @return extra status of category (<b>ExtraStatus.NORMAL</b> or <b>ExtraStatus.HIDED</b>).
	 */
	public ExtraStatus getExtraStatus();
	
	/**
	 * @return top category of the hierarchy.
	 */
	public IBase getTopCategory();
    /**
     * @return true if category has a parent category, otherwise false.
     */
    public boolean hasParentCategory();
	
	/**
	 * Each constant carries a numeric id that getStatus maps back to the constant. Renumbering
	 * changes what existing ids resolve to.
	 */
	public enum ExtraStatus{
		/**
		 * Category is normal
		 */
		NORMAL(0),
		/**
		 * Category is hided
		 */
		HIDED(1);
		
		/**
		 * Set only by the constructor, so each constant's id is fixed.
		 */
		private int mId;
		
		private ExtraStatus(int id){
			this.mId = id;
		}
		
		/**
		 * An unknown id falls back to NORMAL instead of failing. For example, 1 gives HIDED and 7
		 * gives NORMAL. The loop has no break, so if two constants shared an id, the later one in
		 * declaration order would win.
		 */
		public static ExtraStatus getStatus(int id){
			ExtraStatus status = NORMAL;
			for(ExtraStatus value: ExtraStatus.values()){
				if (value.getId() == id) {
					status = value;
				}
			}
			return status;
		}
		
		public int getId(){
			return this.mId;
		}
	}
	
	/**
	 * Method returns the total list of records.
	 */
	public List<IRecord> getTotalRecords();
	
	/**
	 * Method returns subcategories of current category.
	 * @return subcategories.
	 */
	public List<IBase> getSubCategories();
	
	/**
	 * @return number of all words, which are represented in category.
	 */
	public int getTotalWordsNumber();
	
	/**
	 * Comment, place, author and link are plain string attributes with matching getters and
	 * setters.
	 */
	public void setComment(String comment);
	
	public String getComment();
	
	public void setPlace(String place);
	
	public String getPlace();
	
	public void setAuthor(String author);
	
	public String getAuthor();
	
	public void setLink(String link);
	
	public String getLink();
	
	/**
	 * Method return parent of current category.
	 */
	public IEntireDataBase getTopEntireDataBase();

	/**
	 * Method returns languages, used in the category.
	 */
	public LanguagePair2 getLanguagePair();

	/**
	 * @return date of last modification of statistic.
	 */
	public Date getStatisticLastUpdateDate();

    /**
     * Method clears all objects of records.
     */
    public void dispose();
	
    /**
     * @return category name
     */
    public String getName(LanguageType language);
    /**
     * Overload keyed by side instead of by LanguageType. setName only accepts a side.
     */
    public String getName(IndexType languageSide);
    /**
     * Method sets category name 
     * @param name
     */
    public void setName(IndexType languageSide, String name);
    
	/**
	 * Method sets language
	 * @param language - language code
	 */
	public void setLanguage(IndexType languageSide, LanguageType language);
	
	/**
	 * @return language
	 */
    public LanguageType getLanguage(IndexType languageSide);

	/**
	 * <p>Method returns level of category in the tree of categories or subcategories.</p>
	 * <p>If current category doesn't contains in list of categories IBase.isHierarchyLevel() will return 0. If current category contains in list of categories, values will more than 0.</p> 
	 */
	public int isHierarchyLevel();
	
    /**
     * @return meaningfull record of category
     */
    public List<IRecord> getRecords();

	/**
	 * Method returns a raw record, which located in category (<b>NOTE</b> method will not search recursively in subcategories).
	 * 
	 * @see IRecord
	 */
	public IRecord getRecord(int number);

	/**
	 * Method returns a meaningfull record (according meaningfull flag).
	 * 
	 * @see IRecord
	 */
	public IRecord getRecorById(int id);

	/**
	 * Method returns a meaningfull or raw record (accordingly meaningfull flag).
	 * 
	 * @see IRecord
	 */
	public IRecord getRecordById(int id, boolean isMeaningfull);
    
    /**
     * @return number of meaningfull records of category
     */
    public int getRecordSize();
    /**
     * Passing true gives the meaningful count that the no-argument form reports. Passing false
     * counts raw records, the kind getRecord(int) returns.
     */
    public int getRecordSize(boolean isMeaningfullRecords);
    
    /**
     * @return true if category has meaningfull records. Otherwise - false (isMeaningfullRecords = true).
     */
    public boolean isEmpty();
    /**
     * @param isMeaningfullRecords - true if need to calculate meaningfull records, otherwise - false.
     * @return true if category has meaningfull records. Otherwise - false.
     */
    public boolean isEmpty(boolean isMeaningfullRecords);

    /**
     * @return true if category has meaningfull records. Otherwise - false (isMeaningfullRecords = true).
     */
    public boolean isNotEmpty();
    /**
     * @param isMeaningfullRecords - true if need to calculate meaningfull records, otherwise - false.
     * @return true if category has meaningfull records. Otherwise - false.
     */
    public boolean isNotEmpty(boolean isMeaningfullRecords);
    /**
     * Method adds a record to a category)
     */
    public void addRecord(IRecord record);
    
    /**
     * Method deletes specific record form category.
     */
    public void deleteRecord(IRecord record);
    /**
     * The int overload takes a position-style argument rather than a record object. Do not confuse
     * it with the ids used by getRecordById.
     */
    public void deleteRecord(int idPosition);
	
    /**
     * Method clears a list of records (meaningfull)
     */
    public void clearRecord();

	/**
	 * Method deletes sub category from sub categories
	 *
	 * @param category to delete from the sub categories
	 */
	public void deleteSubCategory(IBase category);

	/**
	 * Method returns sub category by id
	 *
	 * @param id of sub category
	 */
	public IBase getSubCategoryById(int id);

    /**
     * @return number of subCategories.
     */
    public int getSubCategorySize();
    
    /**
     * Method clears a list of sub categories
     */
    public void clearSubCategories();
    /**
     * Method adds subcategories of a category
     * @param subCategory
     */
    public void addSubCategory(IBase subCategory);
}
