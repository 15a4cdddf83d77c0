/*
 * Serves as a base for importers. It holds the database handle passed in through
 * setEntireDatabase, plus a header list and a row list that the name and content getters hand out
 * directly rather than as copies. The game option, category, user statistic, box and action logger
 * getters all return null here, so a subclass overrides the ones it actually fills. importContent
 * and close are left for each subclass to write.
 */
package com.syladex.fc.infrastructure.helpers.data_transfer.importing;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IObjectActionLogger;
import com.syladex.fc.statistic.sqlite.IBoxes;
import com.syladex.fc.statistic.sqlite.IGameOption;
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Abstract importer.
 */
public abstract class AbstractImporter implements IImporter {
    /**
     * The M entire data base.
     */
    protected IEntireDataBase mEntireDataBase;


    /**
     * The Column names.
     */
    protected ArrayList<String> columnNames;
    /**
     * The File content.
     */
    protected ArrayList<ArrayList<String>> fileContent;

    /**
     * Instantiates a new Abstract importer.
     */
    public AbstractImporter() {
        super();
        // The handle stays null until setEntireDatabase runs, so a subclass that reads from it
        // needs that call before any import.
        this.mEntireDataBase = null;
        // Both lists start empty rather than null, so callers of the getters can iterate them
        // before anything is imported.
        this.columnNames = new ArrayList<>();
        this.fileContent = new ArrayList<>();
    }


    @Override
    public void setEntireDatabase(IEntireDataBase mEntireDataBase) {
        this.mEntireDataBase = mEntireDataBase;
    }

    @Override
    public ArrayList<String> getNameColumns() {
        return this.columnNames;
    }

    @Override
    public ArrayList<ArrayList<String>> getContent() {
        return this.fileContent;
    }

    @Override
    public IGameOption getGameOption() {
        return null;
    }

    @Override
    public List<IBase> getCategories() {
        return null;
    }

    @Override
    public List<IUserStatisticItem> getUserStatistics() {
        return null;
    }

    @Override
    public IBoxes getBoxes() {
        return null;
    }

    @Override
    public IObjectActionLogger getObjectActionLogger() {
        return null;
    }

}
