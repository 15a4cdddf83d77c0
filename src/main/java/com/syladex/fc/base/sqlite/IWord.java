package com.syladex.fc.base.sqlite;

import com.syladex.fc.base.sqlite.impl.ICopy;

import java.util.Set;

import app.grammar.Gender;
import com.syladex.core.languages.LanguageType;

/**
 * One word in one language, with transcription, sample, comment and genders. On top of the holder
 * contract it adds copying and field-by-field comparison.
 */
public interface IWord extends IExtSerializer, IDirectSerializer, IDataBaseHolder, IClone<IWord>, ICopy<IWord>, IComparable<IWord>, IDate{
	/**
	 * Set simple word
	 * @param word
	 */
	public void setWord(String word);
	public String getWord();

	/**
	 * Set word transcription
	 * @param transcription
	 */
	public void setTranscription(String transcription);
	public String getTranscription();

	/**
	 * The sample text corresponds to the sample parameter of Factory.createWord.
	 */
	public void setSample(String sample);
	public String getSample();

	/**
	 * Set word comment
	 * @param comment
	 */
	public void setComment(String comment);
	public String getComment();
	
	/**
	 * @return language of the current word.
	 */
	public LanguageType getLanguage();

	/**
	 * get list of genders
	 * @return set of genders
	 */
	public Set<Gender> getGenders();

	/**
	 * set gender's list
	 * @param genders
	 */
	void setGenders(Set<Gender> genders);
}
