package com.syladex.fc.infrastructure.helpers.data_transfer.exporting;

import app.export.ExportOptions;

public interface IWholeDbExporter
{
    /**
     * In LXFExporter this ignores bases given to setBases and writes every table.
     */
    IExporter.Result exportDb(ExportOptions options) throws Exception;
}
