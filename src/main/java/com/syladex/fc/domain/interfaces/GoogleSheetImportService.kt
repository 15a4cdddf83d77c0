/*
 * Declares a suspending import for the GoogleDrive variant of ImportInput.
 */
package com.syladex.fc.domain.interfaces

import com.syladex.fc.domain.entities.files.ImportInput

interface GoogleSheetImportService {
    suspend fun import(info: ImportInput.GoogleDrive): Any?
}
