/*
 * Contract for loading a whole database from either a DbFile or a FileInformation source.
 */
package com.syladex.fc.data.interfaces;

import a0.DbFile;

import com.syladex.fc.data.FileInformation;

public interface IWholeDbImporter {
    IImporter.Result importDB(DbFile file) throws Exception;
    IImporter.Result importDB(FileInformation file) throws Exception;
}
