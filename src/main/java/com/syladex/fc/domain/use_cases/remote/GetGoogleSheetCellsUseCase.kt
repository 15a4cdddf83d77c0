/*
 * Reads the cell values of one named tab in a Google spreadsheet and returns them as a list of
 * rows. invoke gets the signed account and scopes for the GoogleSheet access type from the
 * repository and turns them into credentials. It builds a Sheets client with the localized app
 * name and requests the range for the tab title. Any exception along the way becomes an error
 * result, while a non-success from getSignedAccount is returned as it is.
 */
package com.syladex.fc.domain.use_cases.remote

import U2.Localizer
import U2.Strings
import U2.UseCaseResult

import W4.ParentCoroutineScope

import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.sheets.v4.Sheets
import com.google.api.services.sheets.v4.model.ValueRange
import com.syladex.fc.R
import com.syladex.fc.data.value_objects.UserInformation
import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.domain.repositories.GoogleDriveRepository
import com.syladex.fc.domain.value_objects.input_infos.GetGoogleSheetCellsInputInfo
import com.syladex.fc.infrastructure.interfaces.GoogleCredentialProvider
import com.syladex.fc.mvp.base.BaseUseCaseParam

class GetGoogleSheetCellsUseCase(
    private val _googleDriveRepository: GoogleDriveRepository,
    private val _googleCredentialProvider: GoogleCredentialProvider,
    private val _localizer: Localizer,
    parentCoroutineScope: ParentCoroutineScope
) :
    BaseUseCaseParam<GetGoogleSheetCellsInputInfo, UseCaseResult<*>>(parentCoroutineScope) {

    override fun getTAG(): String {
        return "GetGoogleSheetCellsUseCase"
    }

    override suspend fun invoke(param: GetGoogleSheetCellsInputInfo): UseCaseResult<*> {
        try {
            val signedAccount = _googleDriveRepository.getSignedAccount(GoogleDriveAccessType.GoogleSheet)
            // Scopes are fetched before the account check, so this call also runs when no account
            // is signed in.
            val scopes = _googleDriveRepository.getDriveScopes(GoogleDriveAccessType.GoogleSheet)
            if (signedAccount is UseCaseResult.Success<*>) {
                val value = (signedAccount.value as UserInformation)
                if (value.isEmailNotEmpty) {
                    val credentials = _googleCredentialProvider.getCredentials(value, scopes)
                    val appName = _localizer.d(R.string.app_full_name)
                    val service = Sheets.Builder(
                        NetHttpTransport(),
                        GsonFactory(),
                        credentials
                    )
                        .b(appName).a()
                    // A tab with an empty title gets an error result before any request is made.
                    if (Strings.isNotEmpty(param.sheetTabInfo.title)) {
                        // The range is the tab title in single quotes with each apostrophe
                        // doubled. For example, Bob's Sheet becomes 'Bob''s Sheet', so quotes and
                        // spaces stay part of the tab name.
                        val result = service.c().b()
                            .a(param.spreadSheetId, "'" + param.sheetTabInfo.title.replace("'", "''") + "'").execute()
                        // A tab with no cells yields null values, which are replaced by an empty
                        // list so the success always carries a list.
                        val values = (result as ValueRange).values ?: listOf<List<Any>>()
                        return UseCaseResult.success(values)
                    }
                    else {
                        return UseCaseResult.error("Spreadsheet Tab name is empty")
                    }
                }
                else {
                    return UseCaseResult.error("Cannot get Google Account Information for Google Sheets API")
                }
            }
            // Unlike the other failures, the signer's non-success result is passed back without an
            // added message.
            return signedAccount
        }
        catch (e: Exception) {
            return UseCaseResult.error("Cannot get Google Sheet cells: ${e.message}", e)
        }
    }
}
