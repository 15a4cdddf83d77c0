/*
 * Holds the inputs shared by exporters: the bases to write, the whole database, and which language
 * index counts as first and second, defaulting to FIRST and SECOND.
 */
package com.syladex.fc.data;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IndexType;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExporter implements IExporter {
    protected IndexType firstLanguage = IndexType.FIRST;
    protected IndexType secondLanguage = IndexType.SECOND;
    protected List<IBase> bases = new ArrayList<>();
    protected IEntireDataBase entireDataBase = null;

    @Override
    public void setBases(List<IBase> bases) {
        // Appends instead of replacing, so repeated calls accumulate bases, duplicates included.
        this.bases.addAll(bases);
    }

    @Override
    public void setEntireDatabase(IEntireDataBase entireDataBase) {
        this.entireDataBase = entireDataBase;

    }

    @Override
    public void setLanguages(IndexType firstLanguage, IndexType secondLanguage) {
        this.firstLanguage = firstLanguage;
        this.secondLanguage = secondLanguage;
    }
}
