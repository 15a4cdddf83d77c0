/*
 * Lists the Google Sheets spreadsheets in the user's Drive on the IO dispatcher. Results are
 * sorted newest-modified first, 100 per page, and can be filtered by a name substring. The caller
 * gets either a Success holding one PagedFiles page or a FailureResult. In the failure case, the
 * CodedError marks the problem as either a user-recoverable authorization error or a fatal one.
 */
package com.syladex.fc.domain.use_cases.google_drive.wrappers

import app.util2.CodedError
import app.util2.FailureResult
import app.util2.Success
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.FileList
import com.syladex.fc.domain.use_cases.google_drive.value_objects.GoogleSheetInfo
import com.syladex.fc.domain.use_cases.google_drive.value_objects.PagedFiles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GoogleSheetsGoogleDriveWrapper(private val _drive: Drive) {
    /**
     * A null pageToken starts at the first page. Passing the nextPageToken from an earlier
     * PagedFiles fetches the next one. A null or empty searchString adds no name filter.
     */
    suspend fun query(searchString: String? = null, pageToken: String? = null) = withContext(Dispatchers.IO) {
        try {
            // Backslashes and single quotes must be escaped inside a Drive query string literal
            val searchQueryPart = searchString?.takeIf { it.isNotEmpty() }?.replace("\\", "\\\\")?.replace("'", "\\'")
            // For example, the search Bob's becomes Bob\'s, so the query ends with name contains
            // 'Bob\'s'.
            val searchQuery = if (searchQueryPart == null) "mimeType='application/vnd.google-apps.spreadsheet'"
            else "mimeType='application/vnd.google-apps.spreadsheet' and name contains '$searchQueryPart'"
            val result: FileList = _drive
                .files()
                .list()
                .setQ(searchQuery)
                .setOrderBy("modifiedTime desc")
                .setFields("nextPageToken, files(id, name, modifiedTime)")
                .setPageSize(100)
                .setPageToken(pageToken)
                .execute()
            // A page with no files can come back as null, so it is mapped to an empty list.
            val files = result.files?.map { GoogleSheetInfo(it) } ?: emptyList()
            Success(PagedFiles(files = files, nextPageToken = result.nextPageToken))
        } catch (e: UserRecoverableAuthIOException) {
            FailureResult(CodedError(ErrorType.USER_RECOVERABLE, e.message, e))
        } catch (e: Exception) {
            FailureResult(CodedError(ErrorType.FATAL, e.message, e))
        }
    }

    enum class ErrorType {
        USER_RECOVERABLE,
        FATAL
    }
}
