package com.syladex.fc.infrastructure.helpers.data_transfer.importing;

import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation;

import androidx.documentfile.provider.DocumentFile;

/**
 * Implemented with IImporter by importers that restore a whole database rather than only
 * categories; results use IImporter.Result.
 */
public interface IWholeDbImporter {
    /**
     * Import database from the file
     *
     * @param fileInformation fileInformation
     * @return file error result
     */
    IImporter.Result importDB(FileInformation fileInformation) throws Exception;

    /**
     * Import database
     *
     * @return the result
     * @throws Exception cannot read file exception
     */
    IImporter.Result importDB(DocumentFile options) throws Exception;

}
