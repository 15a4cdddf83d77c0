/*
 * Contract for writing the whole database into a given DbFile.
 */
package com.syladex.fc.data.interfaces;

import a0.DbFile;

public interface IWholeDbExporter {
    IExporter.Result exportDb(DbFile file) throws Exception;
}
