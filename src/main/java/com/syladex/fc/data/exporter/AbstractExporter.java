/*
 * Holds the shared inputs an exporter is configured with before exporting: the bases to write, the
 * whole database, and a pair of language indexes that default to FIRST and SECOND.
 */
package com.syladex.fc.data.exporter;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.data.interfaces.IExporter;

import java.util.ArrayList;
import java.util.List;

import z2.LanguageIndex;

public abstract class AbstractExporter implements IExporter {
    protected LanguageIndex mFirstLanguageIndex = LanguageIndex.FIRST;
    protected LanguageIndex mSecondLanguageIndex = LanguageIndex.SECOND;
    protected List<IBase> mBases = new ArrayList<IBase>();
    protected IEntireDataBase mEntireDataBase = null;

    @Override
    public void setBases(List<IBase> bases) {
        // Appends rather than replaces, so repeated calls accumulate bases, duplicates included.
        mBases.addAll(bases);
    }

    @Override
    public void setEntireDatabase(IEntireDataBase entireDataBase) {
        mEntireDataBase = entireDataBase;
    }

    @Override
    public void setLanguages(LanguageIndex firstIndex, LanguageIndex secondIndex) {
        mFirstLanguageIndex = firstIndex;
        mSecondLanguageIndex = secondIndex;
    }
}
