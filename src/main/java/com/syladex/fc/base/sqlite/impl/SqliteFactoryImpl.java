/*
 * Supplies the SQLite-backed implementations behind the model interfaces declared by Factory:
 * SqliteBase for IBase, Record, Word, LxMedia, LxMediaValue and ObjectActionLogger, plus the
 * shared ObjectAction. Every method builds a fresh object with new, so callers working through the
 * Factory type get unshared instances without naming the concrete classes.
 */
package com.syladex.fc.base.sqlite.impl;

import android.graphics.Bitmap;

import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.ILxMediaValue;
import com.syladex.fc.base.sqlite.IObjectAction;
import com.syladex.fc.base.sqlite.IObjectActionLogger;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.base.sqlite.ObjectAction;

public class SqliteFactoryImpl extends Factory {

    @Override
    public IObjectActionLogger createObjectActionLogger() {
        return new ObjectActionLogger();
    }

    @Override
    public IBase createBase() {
        return new SqliteBase();
    }

    @Override
    public IRecord createRecord() {
        return new Record();
    }

    @Override
    public IWord createWord(String strWord, String strTranscription, String strSample, String strComment) {
        return new Word(strWord, strTranscription, strSample, strComment);
    }

    @Override
    public IWord createWord() {
        return new Word();
    }

    @Override
    public ILxMedia createMedia() {
        return new LxMedia();
    }

    @Override
    public ILxMediaValue createMediaValue() {
        return new LxMediaValue();
    }

    @Override
    public IObjectAction createObjectAction() {
        return new ObjectAction();
    }

    /**
     * Builds an empty LxMediaValue and stores the bitmap with setBitmap, so the result differs
     * from createMediaValue() only by the attached image.
     */
    @Override
    public ILxMediaValue createMediaValue(Bitmap imageValue) {
        LxMediaValue result = new LxMediaValue();
        result.setBitmap(imageValue);
        return result;
    }
}
