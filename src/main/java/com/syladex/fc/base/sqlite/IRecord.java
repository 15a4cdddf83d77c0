package com.syladex.fc.base.sqlite;

import com.syladex.fc.statistic.sqlite.IState;

import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import app.grammar.Labeled;
import com.syladex.fc.base.sqlite.IndexType;

/**
 * A record links one word per language side with a state, a part of speech and optional media per
 * side. It can be loaded straight from a cursor.
 */
public interface IRecord extends IExtSerializer, IDirectSerializer, IDataBaseHolder, IDate, IClone<IRecord>{
	
	/**
	 * A word can be looked up either by a concrete language or by side. setWord only accepts a
	 * side.
	 */
	public IWord getWord(LanguageType language);
	public IWord getWord(IndexType languageSide);
	/**
	 * Method returns pairs of languages from the word in record.
	 */
	public LanguagePair2 getLanguagePair();
	
	/**
	 * @return state of record
	 * @see IState
	 */
	public IState getState();
	
	
	
	
	/**
	 * Sets status of record
	 * @param newState - 
	 */
	public void setState(IState newState);
	
	/**
	 * Method sets record at a new state.
	 * @param newState - state for set up.
	 * @param doSetWithoutRestrictions = false if game restricts any actions nor sets as <b>false</b> condition (by default)
	 */
	public void setState(IState newState, boolean doSetWithoutRestrictions);
	

	/**
	 * Method sets part of speech to current WordObject instance
	 * @param pofs - part of speech
	 */
	public void setPofs(Labeled pofs);
	/**
	 * Returns the part of speech set through setPofs.
	 */
	public Labeled getPofs();
	
	/**
	 * return image associated with the record
	 */
	public ILxMedia getMedia();
	
	/**
	 * return image associated with the record
	 */
	public ILxMedia getMedia(IndexType languageSide);
		
	/**
	 * set image associated with the record
	 */
	public void setMedia(ILxMedia bitmap);

	/**
	 * set image associated with the record
	 */
	public void setMedia(IndexType languageSide, ILxMedia value);
	
	/**
	 * return true if record contains at least one media image 
	 */
	public boolean containedMedia();

	/**
	 * return true if source of destination language sides contains media image
	 */
	public boolean containedMedia(IndexType languageSide);

	/**
	 * Set word for the given language side
	 *
	 * @param languageSide
	 * @param word
	 */
	void setWord(IndexType languageSide, IWord word);

	/**
	 * Returns parent category of the record
	 */
	public IBase getParentCategory();

}
