package com.syladex.fc.domain.enums.files

import app.util2.isEmptyString

/**
 * Represents supported file types with their corresponding extensions and MIME types.
 */
enum class FileType(
    val fileExt: String,
    val mimeType: String,
) {
    /** Unknown or unspecified file type. */
    NONE("", ""),

    /** Standard CSV spreadsheet file (*.csv). */
    CSV("csv", "text/csv"),

    /** Legacy Excel file (*.xls). */
    XLS("xls", "application/vnd.ms-excel"),

    /** Modern Excel file (*.xlsx). */
    XLSX("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),

    /** Google Sheets document type (no fixed extension). */
    GOOGLE_SPREAD_SHEET("", "application/vnd.google-apps.spreadsheet"),

    /** App-specific file format (*.lxf). */
    LXF("lxf", "application/octet-stream"),

    /** App-specific backup file format (*.lxb). */
    LXB("lxb", "application/octet-stream");

    companion object {
        /**
         * Returns the [FileType] associated with the given file [ext], or [NONE] if no match is found.
         *
         * @param ext The file extension (e.g., `"csv"`, `"xls"`).
         * @return Matching [FileType], or [NONE] if [ext] is empty or unrecognized.
         */
        fun getByExt(ext: String): FileType {
            if (ext.isEmptyString()) {
                return NONE
            }

            // Matching is exact, so "CSV" or ".csv" gives NONE. GOOGLE_SPREAD_SHEET has an empty
            // extension and is never returned here.
            return entries.firstOrNull { it.fileExt == ext } ?: NONE
        }

        fun getByMimeType(mimeType: String): FileType {
            if (mimeType.isEmptyString()) {
                return NONE
            }

            // LXF and LXB share "application/octet-stream", so that MIME type always maps to LXF,
            // the first declared.
            return entries.firstOrNull { it.mimeType == mimeType } ?: NONE
        }
    }
}
