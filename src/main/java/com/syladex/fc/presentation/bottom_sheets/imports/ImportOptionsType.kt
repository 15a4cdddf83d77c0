/*
 * Import choices offered by the import sheet, each with a fixed integer id.
 */
package com.syladex.fc.presentation.bottom_sheets.imports

enum class ImportOptionsType(val id: Int) {
    ImportLocal(0),
    ImportWithRemote(1),
    ImportGoogleSheets(2)
}
