package com.syladex.fc.base.sqlite;

import android.graphics.Bitmap;

import com.syladex.fc.base.sqlite.impl.SqliteFactoryImpl;

/**
 * Abstract factory for the sqlite model objects. Callers reach the one instance through
 * getFactory.
 */
public abstract class Factory{
	
	/**
	 * Method creates object of type IBase.
	 */
	public abstract  IBase createBase();
	
	/**
	 * Method creates object of type IRecord.
	 */
	public abstract  IRecord createRecord();
	
	/**
	 * Method creates object of type IWord.
	 */
	public abstract  IWord createWord();
	
	/**
	 * Method creates object of type IWord, using additional parameters.
	 */
	public abstract  IWord createWord(String word, String transcription, String spelling, String sample);
	
    /**
     * Method creates object of type IObjectActionLogger.
     */
	public abstract  IObjectActionLogger createObjectActionLogger();
	
	/**
     * Method creates object of type ILxMedia.
     */
	public abstract  ILxMedia createMedia();

	/**
	 * Method creates object of type ILxMediaValue.
	 */
	public abstract  ILxMediaValue createMediaValue();
	
	/**
     * Method creates object of type ILxMediaValue, using additional parameters.
     */
	public abstract  ILxMediaValue createMediaValue(Bitmap map);

    /**
     * Method creates object of type IObjectAction.
     */
    public abstract  IObjectAction createObjectAction();
	
	/**
	 * Singleton variable, which contains object of type Factory.
	 */
	private static Factory _factory = new SqliteFactoryImpl();
	
	/**
	 * @return singleton variable, which contains object of type Factory.
	 */
	public static Factory getFactory() {
		// The instance is created during class initialization and nothing in this class reassigns
		// it, so every caller shares the same SqliteFactoryImpl.
		return _factory;
	}

}
