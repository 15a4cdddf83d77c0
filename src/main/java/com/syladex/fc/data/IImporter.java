/*
 * importContent loads a file, and the getters then return its column names and rows.
 */
package com.syladex.fc.data;

import java.util.ArrayList;

public interface IImporter {
    enum RESULTS {
        DONE, FILE_WRONG_OR_CORRUPTED, NOT_ALL_PARAMETERS_SETTED
    }

    ArrayList<String> getNameColumns();

    ArrayList<ArrayList<String>> getContent();

    RESULTS importContent(String fileName) throws Exception;

}
