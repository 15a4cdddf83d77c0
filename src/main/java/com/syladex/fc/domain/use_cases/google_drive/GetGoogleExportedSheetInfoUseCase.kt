/*
 * Describes a spreadsheet file as a single tab whose size comes from its CSV export. invoke takes
 * a Drive file id, gets the signed-in account and its Sheet scopes, and builds a Drive client. It
 * then makes two requests in order: a metadata fetch limited to id and name, and a CSV export
 * downloaded into memory. parseCsvToSpreadSheetInfo counts the records using the shared
 * mergeQuotedLines and this class's own parseCsvLine, then wraps those counts in a
 * SpreadSheetInfo. Any Exception from either request or from parsing ends as a FailureResult.
 */
package com.syladex.fc.domain.use_cases.google_drive

import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseUseCaseParam
import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.domain.repositories.GoogleDriveRepository
import com.syladex.fc.domain.value_objects.infos.SheetTabInfo
import com.syladex.fc.domain.value_objects.infos.SpreadSheetInfo
import com.syladex.fc.infrastructure.interfaces.GoogleCredentialProvider
import java.util.Collections
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Localizer
import app.util2.Result
import app.util2.Success
import kotlinx.coroutines.CoroutineScope
import java.io.ByteArrayOutputStream

class GetGoogleExportedSheetInfoUseCase(
    googleDriveRepository: GoogleDriveRepository,
    googleCredentialProvider: GoogleCredentialProvider,
    localizer: Localizer,
    parentCoroutineScope: CoroutineScope,
) : BaseUseCaseParam<String, Result>(parentCoroutineScope) {
    override val TAG: String = "GetGoogleExportedSheetInfoUseCase"

    private val _googleDriveRepository = googleDriveRepository
    private val _googleCredentialProvider = googleCredentialProvider
    private val _localizer = localizer

    override suspend fun invoke(param: String): Result {
        return try {
            val accountRsr = _googleDriveRepository.getSignedAccount(
                GoogleDriveAccessType.GoogleSheet,
            )
            val credentialScopes =
                _googleDriveRepository.getDriveScopes(GoogleDriveAccessType.GoogleSheet)

            when (accountRsr) {
                is Success -> {
                    // A Success must carry a UserInformation; any other value makes the cast
                    // throw, and the catch below handles it.
                    val userInfo = accountRsr.value as com.syladex.fc.domain.entities.UserInformation
                    // An empty email short-circuits to a failure before any credentials are built
                    // or any network call is made.
                    if (userInfo.isEmailNotEmpty()) {
                        val credentials = _googleCredentialProvider.getCredentials(
                            userInfo,
                            credentialScopes,
                        )
                        val appName = _localizer.getString(R.string.app_full_name)
                        // When the provider's rootUrl is non-null it replaces the client's default
                        // endpoint.
                        val driveService = Drive.Builder(
                            NetHttpTransport(),
                            GsonFactory(),
                            credentials,
                        )
                            .setApplicationName(appName)
                            .apply { _googleCredentialProvider.rootUrl?.let { setRootUrl(it) } }
                            .build()

                        // Only id and name are requested; they supply the returned info's id and
                        // both titles. A missing file makes execute throw before the export is
                        // attempted.
                        val file = driveService.files().get(param)
                            .setFields("id, name")
                            .execute()

                        val outputStream = ByteArrayOutputStream()
                        // The CSV body is used only for counting rows and columns; no cell values
                        // are returned from this use case.
                        driveService.files()
                            .export(param, "text/csv")
                            .executeMediaAndDownloadTo(outputStream)
                        val csvContent = outputStream.toString("UTF-8")

                        val spreadSheetInfo = parseCsvToSpreadSheetInfo(
                            csvContent = csvContent,
                            fileId = file.id,
                            fileName = file.name,
                        )

                        // An empty export still succeeds, with zero rows and zero columns, whereas
                        // the cells export fails on empty content.
                        Success(spreadSheetInfo)
                    } else {
                        FailureResult(
                            ErrorDetails(
                                "Cannot get Google Account Information",
                                null,
                            ),
                        )
                    }
                }
                is FailureResult -> {
                    accountRsr
                }
            }
        } catch (e: Exception) {
            FailureResult(
                ErrorDetails(
                    "Cannot get Google Sheet by id. Reason: ${e.message}",
                    e,
                ),
            )
        }
    }

    private fun parseCsvToSpreadSheetInfo(
        csvContent: String,
        fileId: String,
        fileName: String,
    ): SpreadSheetInfo {
        // Records are counted after quoted line breaks are rejoined and blank records are dropped,
        // so a cell containing a newline adds no extra row.
        val rows = mergeQuotedLines(csvContent.lines())
            .filterNot { it.isBlank() }
            .map { parseCsvLine(it) }

        val rowCount = rows.size
        // The column count is the widest record. For records of 3, 5 and 2 fields this gives
        // rowCount 3 and colCount 5; with no records, the ?: fallback gives 0.
        val colCount = rows.maxOfOrNull { it.size } ?: 0

        // Exactly one tab is built, with sheetId and index 0 and the file name as its title; the
        // other positional arguments are passed as null or false.
        val firstTab = SheetTabInfo(
            sheetId = 0,
            title = fileName,
            index = 0,
            isHidden = false,
            null,
            rowCount = rowCount,
            columnCount = colCount,
            null,
            null,
            false,
        )

        // url is left empty, and tabs is a one-element list from Collections.singletonList, which
        // cannot be modified.
        return SpreadSheetInfo(
            id = fileId,
            url = "",
            title = fileName,
            null,
            null,
            tabs = Collections.singletonList(firstTab),
        )
    }

    // Splits on commas outside double quotes; quote characters are dropped and fields trimmed.
    private fun parseCsvLine(line: String): List<String> {
        val result = mutableListOf<String>()
        val current = StringBuilder()
        var inQuotes = false
        var i = 0

        while (i < line.length) {
            val char = line[i]
            when {
                // Every quote flips the quoted state, so a doubled quote adds no character. A pair
                // flips twice and leaves the state unchanged, so this method splits any line at
                // the same commas as the cells export's parser does.
                char == '"' -> inQuotes = !inQuotes
                char == ',' && !inQuotes -> {
                    result.add(current.toString().trim())
                    current.clear()
                }
                else -> current.append(char)
            }
            i++
        }
        // The last field is added after the loop, so n unquoted commas always give n+1 fields.
        result.add(current.toString().trim())
        return result
    }
}
