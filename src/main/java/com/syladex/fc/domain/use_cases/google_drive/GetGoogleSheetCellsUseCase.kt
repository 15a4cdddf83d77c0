/*
 * Reads the cell values of one named tab through the Sheets API instead of a Drive export. invoke
 * gets the signed-in account and its Sheet scopes, builds credentials and a Sheets client, and,
 * when the tab title has text, requests the values of that whole tab by giving only its quoted
 * name as the range. The values are returned as the library supplies them. Every failure path,
 * including any thrown Exception, yields a FailureResult.
 */
package com.syladex.fc.domain.use_cases.google_drive

import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.sheets.v4.Sheets
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseUseCaseParam
import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.domain.repositories.GoogleDriveRepository
import com.syladex.fc.domain.value_objects.input_infos.GetGoogleSheetCellsInputInfo
import com.syladex.fc.infrastructure.interfaces.GoogleCredentialProvider
import app.util2.hasText
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Localizer
import app.util2.Result
import app.util2.Success
import kotlinx.coroutines.CoroutineScope

class GetGoogleSheetCellsUseCase(
    googleDriveRepository: GoogleDriveRepository,
    googleCredentialProvider: GoogleCredentialProvider,
    localizer: Localizer,
    parentCoroutineScope: CoroutineScope,
) : BaseUseCaseParam<GetGoogleSheetCellsInputInfo, Result>(parentCoroutineScope) {
    override val TAG: String = "GetGoogleSheetCellsUseCase"

    private val _googleDriveRepository = googleDriveRepository
    private val _googleCredentialProvider = googleCredentialProvider
    private val _localizer = localizer

    override suspend fun invoke(param: GetGoogleSheetCellsInputInfo): Result {
        return try {
            val accountRsr = _googleDriveRepository.getSignedAccount(
                GoogleDriveAccessType.GoogleSheet,
            )
            val credentialScopes =
                _googleDriveRepository.getDriveScopes(GoogleDriveAccessType.GoogleSheet)

            when (accountRsr) {
                is Success -> {
                    // A Success must carry a UserInformation; any other value makes the cast throw
                    // into the catch below.
                    val userInfo = accountRsr.value as com.syladex.fc.domain.entities.UserInformation
                    // An empty email fails with a fixed message before any credentials are
                    // requested.
                    if (userInfo.isEmailNotEmpty()) {
                        val credentials = _googleCredentialProvider.getCredentials(
                            userInfo,
                            credentialScopes,
                        )
                        val appName = _localizer.getString(R.string.app_full_name)
                        val transport = NetHttpTransport()
                        val jsonFactory = GsonFactory()
                        // When the provider's rootUrl is non-null it replaces the client's default
                        // endpoint.
                        val sheetsService = Sheets.Builder(transport, jsonFactory, credentials)
                            .setApplicationName(appName)
                            .apply { _googleCredentialProvider.rootUrl?.let { setRootUrl(it) } }.build()

                        // The title check comes after the client is built, so a blank title still
                        // constructs the client but sends no request.
                        if (param.sheetTabInfo.title.hasText()) {
                            // A range that names only a sheet covers all of that sheet's used
                            // cells. The name is wrapped in single quotes and each inner single
                            // quote is doubled, so a tab titled Bob's becomes 'Bob''s', and a name
                            // with spaces or punctuation is read as one sheet name.
                            val response = sheetsService.spreadsheets().values()
                                .get(param.spreadSheetId, "'" + param.sheetTabInfo.title.replace("'", "''") + "'")
                                .execute()
                            // getValues() can be null when the tab holds no values. orEmpty turns
                            // that into an empty list, so an empty tab is a Success here, unlike
                            // in the exported-cells use case.
                            val values = response.getValues().orEmpty()
                            Success(values)
                        } else {
                            FailureResult(
                                ErrorDetails(
                                    "Spreadsheet Tab name is empty",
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
                    // The account failure is passed back unchanged, keeping the repository's own
                    // error.
                    accountRsr
                }
            }
        } catch (e: Exception) {
            // The exception's message is embedded in the text, and the exception itself is kept in
            // the details.
            FailureResult(
                ErrorDetails(
                    "Cannot get Google Sheet cells: ${e.message}",
                    e,
                ),
            )
        }
    }
}
