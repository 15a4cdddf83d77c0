package com.syladex.fc.infrastructure.helpers.data_transfer.importing;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IObjectActionLogger;
import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation;
import com.syladex.fc.statistic.sqlite.IBoxes;
import com.syladex.fc.statistic.sqlite.IGameOption;
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The interface Importer.
 */
public interface IImporter {

    /**
     * The enum Result.
     */
    enum Result {
        /**
         * None result.
         */
        NONE,
        /**
         * Done result.
         */
        DONE,
        /**
         * File wrong or corrupted result.
         */
        FILE_WRONG_OR_CORRUPTED,
        /**
         * Not all parameters setted result.
         */
        NOT_ALL_PARAMETERS_SETTED
    }


    /**
     * Import content from the file
     *
     * @param fileInformation fileInformation
     * @return file error result
     * @throws Exception cannot read file exception
     */
    Result importContent(FileInformation fileInformation) throws Exception;


    /**
     * Import content from the lines
     *
     * @param dataset dataset
     * @return file error result
     * @throws Exception cannot read file exception
     */
    Result importContent(List<List<Object>> dataset) throws Exception;

    /**
     * Gets name columns.
     *
     * @return the name columns
     */
    ArrayList<String> getNameColumns();

    /**
     * Gets content.
     *
     * @return the content
     */
    ArrayList<ArrayList<String>> getContent();

    /**
     * Gets game option.
     *
     * @return the game option
     */
    IGameOption getGameOption();

    /**
     * Gets categories.
     *
     * @return the categories
     */
    List<IBase> getCategories();

    /**
     * Gets user statistics.
     *
     * @return the user statistics
     */
    List<IUserStatisticItem> getUserStatistics();

    /**
     * Gets boxes.
     *
     * @return the boxes
     */
    IBoxes getBoxes();

    /**
     * Gets object action logger.
     *
     * @return the object action logger
     */
    IObjectActionLogger getObjectActionLogger();

    /**
     * Sets entire database.
     *
     * @param mEntireDataBase the m entire data base
     */
    void setEntireDatabase(IEntireDataBase mEntireDataBase);

    /**
     * Close.
     */
    void close();
}
