package com.syladex.fc.data.gdrive

import U2.OperationResult

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.services.drive.Drive

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GoogleSheetsGoogleDriveWrapper(private val _drive: Drive) {

    enum class ErrorType {
        USER_RECOVERABLE, FATAL
    }
    /**
     * Queries Google Drive for Google Sheets files, supporting pagination and search.
     *
     * @param pageToken A token for the next page of results.
     * @param searchString Optional string to filter files by name.
     * @return An operation result with the list of GoogleSheetInfo and the next page token.
     */
    suspend fun query(searchString: String? = null, pageToken: String? = null): Any {
        // Returns an OperationResult typed as Any: success carries PagedFiles, failure an
        // ErrorType. The blocking execute() call runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                // Build the query string. We always filter by mimeType.
                val query = if (!searchString.isNullOrEmpty()) {
                    // Then, we add the search string for the name, escaping backslashes and single quotes.
                    "mimeType='application/vnd.google-apps.spreadsheet' and name contains '${searchString.replace("\\", "\\\\").replace("'", "\\'")}'"
                } else {
                    // If no search string, just filter by mimeType.
                    "mimeType='application/vnd.google-apps.spreadsheet'"
                }

                // Newest first, 100 per page. A null pageToken fetches the first page, and a null
                // nextPageToken marks the last. A search for O'Neil is sent as name contains
                // 'O\'Neil'.
                val result = _drive.files().list()
                    .setQ(query)
                    .setOrderBy("modifiedTime desc")
                    .setFields("nextPageToken, files(id, name, modifiedTime)")
                    .setPageSize(100)
                    .setPageToken(pageToken)
                    .execute()

                // A response without files yields an empty list.
                val sheets = result.files?.map { file ->
                    GoogleSheetInfo(file)
                } ?: emptyList()

                OperationResult.success(
                    PagedFiles(sheets, result.nextPageToken)
                )
            }
            catch (e: UserRecoverableAuthIOException) {
                // This catch precedes the general one because the auth exception is also an
                // Exception; only it maps to USER_RECOVERABLE.
                OperationResult.failure(ErrorType.USER_RECOVERABLE, e.message, e)
            }
            catch (e: Exception) {
                OperationResult.failure(ErrorType.FATAL, e.message, e)
            }
        }
    }

}
