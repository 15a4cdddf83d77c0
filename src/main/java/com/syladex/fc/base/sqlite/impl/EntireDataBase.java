/*
 * Root of the object tree. Constructing it installs the instance and the given SQLiteDatabase as
 * the static shared state of every DataBaseHolder, and fills code lookup tables for languages and
 * parts of speech. load() then reads boxes, user statistic, action log and game option. It also
 * creates and loads one IBase for each top-level row of base_description. save() passes the call
 * on to the bases and the statistic, and getBaseById searches the whole category tree depth-first.
 */
package com.syladex.fc.base.sqlite.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IObjectActionLogger;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.statistic.sqlite.IBox;
import com.syladex.fc.statistic.sqlite.IBoxes;
import com.syladex.fc.statistic.sqlite.IGameOption;
import com.syladex.fc.statistic.sqlite.StatisticFactory;
import com.syladex.fc.userstatistic.sqlite.IUserStatistic;
import com.syladex.fc.userstatistic.sqlite.UserStatisticFactory;

import java.util.ArrayList;
import java.util.List;

import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import app.grammar.Labeled;
import com.syladex.fc.base.sqlite.IndexType;
import app.grammar.LanguagePair2;
import com.syladex.core.languages.LanguageType;
import app.grammar.PartOfSpeech;

public class EntireDataBase extends DataBaseHolder implements IEntireDataBase {
	
	private final ArrayList<IBase> _bases;		
	private final ArrayList<IRecord> _records;	
	private final SparseArray<Labeled> pofs;
    private final SparseArray<LanguageType> languages;
	private final IUserStatistic _userStatistic;
	private final IGameOption gameOption;
	private final ObjectActionLogger mObjectActionLog;
	private final IBoxes mBoxes;
	
	/**
	 * Makes load() run at most once per instance; no method shown here resets it.
	 */
	private boolean isLoaded = false;
	public static final String TABLE_NAME = "base_description"; 

	/**
	 * Declaration order matters. load() reads columns by ordinal from "Select *", so the order
	 * must match the table's column order, with ID at index 0 and PARENT_ID at index 16.
	 */
	public enum FIELDS {
		ID("id"),
		CREATION_DATE("creation_date"),		
		FIRST_LANG_NAME("first_lang_name"),
		SECOND_LANG_NAME("second_lang_name"),
		FIRST_LANG_ID("first_lang_id"),
		SECOND_LANG_ID("second_lang_id"),	
		AUTHOR("author"),
		PLACE("place"),
		LINK("link"),
		COMMENT("comment"),
		PROGRESS("progress"),
		QUALITY("quality"),
		LAST_UPDATE_DATE("last_update_date"),
		LAST_STATISTIC_UPDATE_DATE("last_statistic_update_date"),
		EXTRA_STATUS("extra_status"),
		UUID("uuid"),
		PARENT_ID("parent_id");
		
		
		private FIELDS(String name){
			this.name = name;
		}
		@Override
		public String toString(){
			return name;	 
		}
		private String name;
	}
    /**
     * Overwrites the static data, db and version controller, so the most recently constructed
     * instance is the one all holders see. Only codes >= 0 go into the lookup tables.
     */
    public EntireDataBase(String name, SQLiteDatabase base) {
    	_bases = new ArrayList<>();
    	_records = new ArrayList<>();
        pofs = new SparseArray<>();
        languages = new SparseArray<>();
        
		gameOption = StatisticFactory.getFactory().createGameOption(); 
		mObjectActionLog = new ObjectActionLogger();
		mBoxes = StatisticFactory.getFactory().createBoxes();
        _userStatistic = UserStatisticFactory.Companion.getUserStatisticFactory().createUserStatistic(name);		

    	data = this;
    	db = base;
		dbVersionController = new SQLiteDatabaseVersionController(base);

    	for(LanguageType lx : LanguageType.values()){
    		LanguageType lxOfficial = (LanguageType) lx;
    		if (lxOfficial.code >= 0){
    			languages.put(lxOfficial.code, lxOfficial);  			
    		}
    	}
    	for(PartOfSpeech pg : PartOfSpeech.values()){
    		if (pg.code >= 0){
    			pofs.put(pg.code, pg);  			
    		}
    	}  	
    }

    /**
     * The box collection is attached with id 0 and this root as parent, and nothing loads when no
     * database is set.
     */
    private void loadBoxes(){
    	if (getDataBase() != null) {
    		mBoxes.set (this, 0);
    		mBoxes.load();
    	}	
    }
    
	@Override
	@Deprecated
	public void delete(){};
	
	@Override
	public void save() {
		// Bases and user statistic are saved only while shared data is valid; the action log is
		// saved in every case.
		if (isValidData()){
			for (IBase base : _bases){
				base.save();
			}
			_userStatistic.save();
		}	
		mObjectActionLog.save();
	}

	@Override
	public void clearBoxes() {
		mBoxes.clearBoxes();
	}
	
	/**
	 * The box's parent becomes the box collection, not the root, so change flags from a box go to
	 * mBoxes first.
	 */
	@Override
	public void addBox(IBox box) {
		mBoxes.add(box);
	    box.setParent(mBoxes);
	}
		
	@Override
	public SparseArray<Labeled> getPofs() {
		return pofs;
	}
	
	@Override
	public Labeled getPofs(int id) {
		return pofs.get(id);
	}
	
	@Override
	public SparseArray<LanguageType> getLanguages() {
		return languages;
	}

	@Override
	public LanguageType getLanguage(int id) {
		return languages.get(id);
	}
	
	@Override
	public IGameOption getGameOption() {
		return gameOption;
	}
	
	@Override
	public IObjectActionLogger getObjectActionLogger() {
		return mObjectActionLog;
	}
	
	@Override
	public IBoxes getBoxes() {
		return mBoxes;
	}
		
	@Override
	public IUserStatistic getUserStatistic() {
		return _userStatistic;
	}

    @Override
  	public ArrayList<IBase> getBases(){
    	return _bases;
    }

	/**
	 * Collects distinct pairs of first and second language in the order bases appear. Duplicates
	 * are found through result.contains, so they depend on LanguagePair2's equals.
	 */
	@Override
	public List<LanguagePair2> getLanguagePairs() {
		List<LanguagePair2> result = new ArrayList<>();
		ArrayList<IBase> bases = getBases();
		
		for (IBase base : bases) {
			LanguageType lang1 = base.getLanguage(IndexType.FIRST);
			LanguageType lang2 = base.getLanguage(IndexType.SECOND);
			LanguagePair2 pg = new LanguagePair2();
			pg.languages.set(0, lang1);
			pg.languages.set(1, lang2);
			if (!result.contains(pg))
				result.add(pg);
		}
		
		return result;
	}
	
	/**
	 * Clears and refills the same list on every call, so a list returned earlier changes when this
	 * runs again.
	 */
	@Override
    public List<IRecord> getRecords(){
    	_records.clear();

    	for (IBase base : _bases){
     		for (int i = 0; i < base.getRecordSize(); i++){
     			_records.add(base.getRecord(i));
      		}
     	}
     	return _records;
    }    

    @Override
    public boolean isLoaded(){
    	return (db != null) && isLoaded;
    }
    
	@Override
	public synchronized void load(){
		// synchronized, together with the isLoaded check, keeps two concurrent callers from
		// loading twice. Boxes, statistic, action log and game option are loaded before the bases.
		if ((db != null) && (!isLoaded)){
			loadBoxes();
			
			_userStatistic.load();
			mObjectActionLog.load();
			gameOption.set(this, 0);
			gameOption.load();
			_bases.clear();

            String[] selectionArgs = null;
            String sql = "Select * from " + TABLE_NAME;
			Cursor c = db.rawQuery(sql, selectionArgs); 
        	if (c.moveToFirst()) { 
    			do{
    				int baseid = c.getInt(FIELDS.ID.ordinal());
    				int parentid = c.getInt(FIELDS.PARENT_ID.ordinal());
    				// Only rows with parent_id -1 become top-level bases here.
    				if(parentid == -1){
        				IBase base = Factory.getFactory().createBase();
        				base.set(this, baseid);
        				base.setParent(this);
        				base.load();
        				_bases.add(base);
    				}
    			} while (c.moveToNext());
    		}
    		c.close();

			isLoaded = true;
			// The action log records only once a last backup date exists; otherwise it is stopped.
			if (gameOption.getLastBackupDate() != null){
				mObjectActionLog.start();
			} else {
				mObjectActionLog.stop();
			}
		}	
	}

	/**
	 * Depth-first: each top-level base is checked and then its whole subcategory tree, before
	 * moving on to the next top-level base. The first match wins and null means no match.
	 */
	@Override
	public IBase getBaseById(int id){
        for (IBase base : _bases){
            if (base.getId() == id)
                return base;
			IBase subCategory = getSubCategoryById(id, base);
			if (subCategory != null) return subCategory;
        }
        return null;
	}

	private IBase getSubCategoryById(int id, IBase category){
		List<IBase> subCategories = category.getSubCategories();
        for (IBase subCategory : subCategories){
            if (subCategory.getId() == id)
                return subCategory;
            IBase newCategory = getSubCategoryById(id, subCategory);
            if (newCategory != null) return newCategory;
        }
        return null;
	}

	@Override
    public void addBase(IBase base){
		// Keeps the base's existing id and attaches it to this root before adding it.
		base.set(this, base.getId());
		base.setParent(this);
    	_bases.add(base);
    }

    private void printDebugInformationAboutCategory(IBase categorybase){}

    private void printAllDebugInformationAboutAllCategories(IBase base){}


    @Override
	public void update(int type, int id){
		// Removes the first top-level base whose id matches and then stops; nested subcategories
		// are not searched.
		if ((type == 5) && (id >= -1)) {
			for (int n = 0; n < _bases.size(); n++) {
				if (_bases.get(n).getId() == id) {
					_bases.remove(n);
					return;
				}
			}
		}
	}
}
