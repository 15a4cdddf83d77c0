/*
 * Reacts to the outcome of a Google Sheet pick. A success that carries sheet info starts the
 * import, and a success without info does nothing. An error is handled according to its wrapper
 * error type.
 */
package com.syladex.fc.main.viewmodels

import U2.GoogleSheetErrorInfo
import U2.GoogleSheetResult
import com.syladex.fc.data.gdrive.GoogleSheetInfo
import com.syladex.fc.data.gdrive.GoogleSheetsGoogleDriveWrapper

internal suspend fun MainViewModel.handleGoogleSheetSelection(result: GoogleSheetResult) {
    when (result) {
        is GoogleSheetResult.Success -> {
            val googleSheetInfo: GoogleSheetInfo? = result.a()
            if (googleSheetInfo != null) {
                performGoogleSheetImport(googleSheetInfo)
            }
        }

        is GoogleSheetResult.Error -> {
            val errorInfo: GoogleSheetErrorInfo = result.a()
            val errorType: GoogleSheetsGoogleDriveWrapper.ErrorType =
                errorInfo.c() as GoogleSheetsGoogleDriveWrapper.ErrorType
            when (errorType) {
                GoogleSheetsGoogleDriveWrapper.ErrorType.USER_RECOVERABLE -> {
                    // Recoverable errors restart the import flow with true instead of reporting a
                    // failure.
                    onStartGoogleSheetImport(true)
                }

                GoogleSheetsGoogleDriveWrapper.ErrorType.FATAL -> {
                    // Fatal errors pass their info on to be reported.
                    triggerGoogleSheetError(errorInfo)
                }
            }
        }
    }
}
