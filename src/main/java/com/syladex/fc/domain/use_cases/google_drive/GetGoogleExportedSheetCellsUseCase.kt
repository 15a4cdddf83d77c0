/*
 * Reads a whole spreadsheet as rows of text by exporting it through the Drive API as CSV and
 * parsing that text locally. invoke gets the signed-in account and its Sheet scopes from the
 * repository, builds credentials and a Drive client, downloads the export into memory and hands it
 * to parseCsv. parseCsv first rejoins multi-line quoted records with mergeQuotedLines, then splits
 * each record with parseCsvLine. Any thrown Exception is caught and returned as a FailureResult
 * instead of propagating.
 */
package com.syladex.fc.domain.use_cases.google_drive

import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseUseCaseParam
import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.domain.repositories.GoogleDriveRepository
import com.syladex.fc.domain.value_objects.input_infos.GetGoogleSheetCellsInputInfo
import com.syladex.fc.infrastructure.interfaces.GoogleCredentialProvider
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Localizer
import app.util2.Result
import app.util2.Success
import kotlinx.coroutines.CoroutineScope
import java.io.ByteArrayOutputStream

class GetGoogleExportedSheetCellsUseCase(
    googleDriveRepository: GoogleDriveRepository,
    googleCredentialProvider: GoogleCredentialProvider,
    localizer: Localizer,
    parentCoroutineScope: CoroutineScope,
) : BaseUseCaseParam<GetGoogleSheetCellsInputInfo, Result>(parentCoroutineScope) {
    override val TAG: String = "GetGoogleExportedSheetCellsUseCase"

    private val _googleDriveRepository = googleDriveRepository
    private val _googleCredentialProvider = googleCredentialProvider
    private val _localizer = localizer

    override suspend fun invoke(param: GetGoogleSheetCellsInputInfo): Result {
        return try {
            // The scopes are fetched before the account result is inspected, so they are requested
            // even when the account lookup fails.
            val accountRsr = _googleDriveRepository.getSignedAccount(
                GoogleDriveAccessType.GoogleSheet,
            )
            val credentialScopes =
                _googleDriveRepository.getDriveScopes(GoogleDriveAccessType.GoogleSheet)

            when (accountRsr) {
                is Success -> {
                    // A Success here is expected to carry a UserInformation; any other value makes
                    // the cast throw, and the outer catch turns that into a FailureResult.
                    val userInfo = accountRsr.value as com.syladex.fc.domain.entities.UserInformation
                    // Without an email, no credentials are requested and the call fails with a
                    // fixed message before reaching the network.
                    if (userInfo.isEmailNotEmpty()) {
                        val credentials = _googleCredentialProvider.getCredentials(
                            userInfo,
                            credentialScopes,
                        )
                        val appName = _localizer.getString(R.string.app_full_name)
                        // When the provider's rootUrl is non-null it replaces the client's default
                        // endpoint; otherwise the builder keeps its default.
                        val driveService = Drive.Builder(
                            NetHttpTransport(),
                            GsonFactory(),
                            credentials,
                        )
                            .setApplicationName(appName)
                            .apply { _googleCredentialProvider.rootUrl?.let { setRootUrl(it) } }
                            .build()

                        // The whole export is buffered in memory and decoded as UTF-8 before any
                        // parsing starts, so the full file is held at once.
                        val outputStream = ByteArrayOutputStream()
                        driveService.files()
                            .export(param.spreadSheetId, "text/csv")
                            .executeMediaAndDownloadTo(outputStream)
                        val csvContent = outputStream.toString("UTF-8")

                        val rows = parseCsv(csvContent)

                        // An export with no non-blank records is reported as a failure, not as an
                        // empty Success. Rows may differ in length, since each keeps only the
                        // fields its own line has.
                        if (rows.isNotEmpty()) {
                            Success(rows)
                        } else {
                            FailureResult(
                                ErrorDetails(
                                    "Spreadsheet is empty",
                                    null,
                                ),
                            )
                        }
                    } else {
                        FailureResult(
                            ErrorDetails(
                                "Cannot get Google Account Information for Google Sheets API",
                                null,
                            ),
                        )
                    }
                }
                is FailureResult -> {
                    // The account failure is returned unchanged, so callers see the repository's
                    // error rather than a message from this use case.
                    accountRsr
                }
            }
        } catch (e: Exception) {
            FailureResult(
                ErrorDetails(
                    "Cannot get Google Sheet cells: ${e.message}",
                    e,
                ),
            )
        }
    }

    private fun parseCsv(csvContent: String): List<List<String>> {
        // lines() splits on \n, \r\n and \r. Blank records are dropped only after quoted line
        // breaks are rejoined, so an empty line inside a quoted field survives as part of that
        // field.
        val lines = mergeQuotedLines(csvContent.lines())
            .filterNot { it.isBlank() }

        return lines.map { line ->
            parseCsvLine(line)
        }
    }

    // Splits on commas outside double quotes; enclosing quote characters are dropped, a doubled
    // quote inside quotes gives one quote, and fields are trimmed.
    private fun parseCsvLine(line: String): List<String> {
        val result = mutableListOf<String>()
        val current = StringBuilder()
        var inQuotes = false
        var i = 0

        while (i < line.length) {
            val char = line[i]

            when {
                char == '"' -> {
                    // Inside quotes, a pair of quote characters gives one literal quote, and the
                    // extra i++ skips the second one; any other quote flips the quoted state and
                    // is not kept. For a, "b,c" ,"d""e" the result is [a, b,c, d"e].
                    if (inQuotes && i + 1 < line.length && line[i + 1] == '"') {
                        current.append('"')
                        i++
                    } else {
                        inQuotes = !inQuotes
                    }
                }
                // Trimming happens after the quotes are removed, so spaces just inside quotes are
                // trimmed too. A line break rejoined by mergeQuotedLines is not a comma, so it
                // stays inside its field.
                char == ',' && !inQuotes -> {
                    result.add(current.toString().trim())
                    current.clear()
                }
                else -> {
                    current.append(char)
                }
            }
            i++
        }

        // The last field is added after the loop, so a line with n unquoted commas gives n+1
        // fields, and a trailing comma gives a final empty field.
        result.add(current.toString().trim())
        return result
    }
}

// Rejoins physical lines that belong to one quoted field spanning a line break; the exported
// sheet's info counts its rows the same way.
internal fun mergeQuotedLines(lines: List<String>): List<String> {
    val records = mutableListOf<String>()
    var pending: String? = null
    for (line in lines) {
        val record = if (pending == null) line else pending + "\n" + line
        // An odd running quote count means a quoted field is still open, so the record waits in
        // pending and the next physical line is appended after a restored line break. For the
        // lines a,"x and y",b the first has one quote and waits; the joined a,"x\ny",b has two and
        // is emitted as one record. A doubled quote adds two to the count, so it never changes the
        // parity.
        if (record.count { it == '"' } % 2 == 1) {
            pending = record
        } else {
            records.add(record)
            pending = null
        }
    }
    // A quote still open at the end of the input is emitted as one final record, so its text is
    // kept.
    pending?.let { records.add(it) }
    return records
}
