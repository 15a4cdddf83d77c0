/*
 * Holds the inputs shared by exporters: the bases to write, the database handle and the two
 * language indexes. The setters fill these before a subclass's export method reads them.
 */
package com.syladex.fc.infrastructure.helpers.data_transfer.exporting;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;

import java.util.ArrayList;
import java.util.List;

import com.syladex.fc.base.sqlite.IndexType;

public abstract class AbstractExporter implements IExporter {

    protected IndexType mFirstLanguageIndex = IndexType.FIRST;
    protected IndexType mSecondLanguageIndex = IndexType.SECOND;
    protected List<IBase> mBases = new ArrayList<>();
    /**
     * Stays null until setEntireDatabase is called; LXFExporter.exportIntoFile then returns
     * NOT_ALL_PARAMETERS_SETTED without writing.
     */
    protected IEntireDataBase mEntireDataBase = null;

    @Override
    public void setBases(List<IBase> mBases) {
        // Appends to the existing list rather than replacing it, so repeated calls accumulate
        // bases.
        this.mBases.addAll(mBases);
    }

    @Override
    public void setEntireDatabase(IEntireDataBase database) {
        mEntireDataBase = database;
    }

    @Override
    public void setLanguages(IndexType firstLanguage, IndexType secondLanguage) {
        mFirstLanguageIndex = firstLanguage;
        mSecondLanguageIndex = secondLanguage;
    }
}
