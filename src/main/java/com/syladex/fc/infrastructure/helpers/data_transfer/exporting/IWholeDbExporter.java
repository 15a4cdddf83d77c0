/*
 * Declares an export of the whole database into a DocumentFile, reporting the outcome as an
 * IExporter.Result.
 */
package com.syladex.fc.infrastructure.helpers.data_transfer.exporting;

import androidx.documentfile.provider.DocumentFile;

public interface IWholeDbExporter
{
    IExporter.Result exportDb(DocumentFile options) throws Exception;
}
