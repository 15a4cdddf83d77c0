package com.syladex.fc.base.sqlite;

import android.util.SparseArray;

import com.syladex.fc.statistic.sqlite.IBox;
import com.syladex.fc.statistic.sqlite.IBoxes;
import com.syladex.fc.statistic.sqlite.IGameOption;
import com.syladex.fc.statistic.sqlite.IGameStatistic;
import com.syladex.fc.userstatistic.sqlite.IUserStatistic;

import java.util.List;

import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import app.grammar.Labeled;

/**
 * Root of the category, record and word hierarchy. It has no parent above it, and it owns the
 * languages, parts of speech, boxes and user statistic.
 */
public interface IEntireDataBase extends IGameStatistic, IDataBaseHolder, ISerializer {

	
	/**
	 * <p>Method <b>return</b> value of gameOption field.</p>
	 * @return object {@link IGameOption}.
	 */
	@Override
	public IGameOption getGameOption();
	
	/**
	 * <p>Method <b>return</b> IBase object by id.</p>
	 * @param baseId - value of baseId
	 * @return base
	 * 
	 * @see IBase
	 */
	public IBase getBaseById(int baseId);
	
	/**
	 * Languages are kept in a SparseArray keyed by int. getLanguage takes a single language id.
	 */
	public SparseArray<LanguageType> getLanguages();
	
	/**
	 * @param languageId - id of language
	 */
	public LanguageType getLanguage(int languageId);
	
	/**
	 * <p>Method adds new base to the list.</p>
	 * @param base - base
	 */
	public void addBase(IBase base);
	
	/**
	 * <p>Method return a list of bases. Method return meaningless list of categories and meaningfull bases.</p>
	 * @return list of bases
	 */
	public List<IBase> getBases();

	/**
	 * <p>Method return a list of meaningless records in the base.</p>
	 * @return list of records
	 */
	public List<IRecord> getRecords();
	
	/**
	 * <p>Method returns instance of class {@link IUserStatistic}.</p>
	 * @return instance of class {@link IUserStatistic}
	 */
	public IUserStatistic getUserStatistic();
	
	/**
	 * <p>Method returns a pair of languages, which contained in bases.</p>
	 * @return a set of {@link LanguagePair} objects
	 */
	public List<LanguagePair2> getLanguagePairs();
	
	/**
	 * <p>Method <b>return</b> value of isLoaded.</p>
	 */
	public boolean isLoaded();
	
	/**
	 * <p>Method saves data into database.</p>
	 * <p><b>Note</b> an application flow freezes during data's storing. So, recommended to use {@link AsyncTask} for clients loading/saving.</p>
	 */
	@Override
	public void save();
	
	/**
	 * <p>Method loads data into database.</p>
	 * <p><b>Note</b> an application flow freezes during data's storing. So, recommended to use {@link AsyncTask} for clients loading/saving.</p>
	 */
	@Override
	public void load();
	
	/**
	 * <p>Method return a list of the pofs.</p>
	 * @return a list of the pofs
	 */
	public SparseArray<Labeled> getPofs();
	
	/**
	 * <p>Method <b>return</b> value by ID.</p>
	 * @param id - id of the pof
	 */
	public Labeled getPofs(int id);
	
	/**
	 * <p>Method return object IBox, which contains statistic information about boxes.</p>
	 * @return boxes
	 * 
	 * @see IBox
	 */
	public IBoxes getBoxes();
	
	/**
	 * <p>Method adds new statistic to a list of it.</p>
	 * @param box object, which will be added to a list of boxes
	 */
	public void addBox(IBox box);

	/**
	 * <p>Method clears a list of boxes.</p>
	 */
	public void clearBoxes();

}
