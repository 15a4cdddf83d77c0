/*
 * Looks up one spreadsheet by the id passed to invoke and turns its metadata into a
 * SpreadSheetInfo that holds one SheetTabInfo per tab. invoke first asks the drive repository for
 * the signed-in account and the scopes for Google Sheet access. It then gets a credential for that
 * account and those scopes, and builds a Sheets client with the localized app name. The tabs of
 * the fetched spreadsheet are mapped field by field, with defaults filling any gaps. Every
 * failure, from sign-in to the network call, comes back as a UseCaseResult instead of a thrown
 * exception.
 */
package com.syladex.fc.domain.use_cases.remote

import U2.Localizer
import U2.UseCaseResult

import W4.CoroutineScopeHolder

import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.sheets.v4.Sheets
import com.google.api.services.sheets.v4.model.Color
import com.syladex.fc.R
import com.syladex.fc.data.value_objects.UserInformation
import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.domain.repositories.GoogleDriveRepository
import com.syladex.fc.domain.value_objects.infos.SheetTabInfo
import com.syladex.fc.domain.value_objects.infos.SpreadSheetInfo
import com.syladex.fc.infrastructure.interfaces.GoogleCredentialProvider
import com.syladex.fc.mvp.base.BaseUseCaseParam

class GetGoogleSheetInfoUseCase(
    private val _googleDriveRepository: GoogleDriveRepository,
    private val _googleCredentialProvider: GoogleCredentialProvider,
    private val _localizer: Localizer,
    parentCoroutineScope: CoroutineScopeHolder,
) : BaseUseCaseParam<String, UseCaseResult>(
    parentCoroutineScope,
) {
    override fun getTAG(): String = "GetGoogleSheetUseCase"

    // Converts a Sheets API color to an ARGB color int
    fun Color.toColorInt(): Int {
        // A missing alpha counts as fully opaque and a missing channel counts as 0. Each component
        // is scaled from 0..1 to 0..255 and truncated, so red 0.5 gives 127, and an out-of-range
        // input such as 1.2 is clamped to 255.
        val a = (this.alpha ?: 1f).times(255).toInt().coerceIn(0, 255)
        val r = (this.red ?: 0f).times(255).toInt().coerceIn(0, 255)
        val g = (this.green ?: 0f).times(255).toInt().coerceIn(0, 255)
        val b = (this.blue ?: 0f).times(255).toInt().coerceIn(0, 255)
        return android.graphics.Color.argb(a, r, g, b)
    }

    /**
     * param is the spreadsheet id. The result is either success carrying a SpreadSheetInfo or an
     * error result.
     */
    override suspend fun invoke(param: String): UseCaseResult {
        return try {

            // A failed sign-in result is returned to the caller as is, without wrapping.
            val signedAccountResult = _googleDriveRepository.getSignedAccount(GoogleDriveAccessType.GoogleSheet)
            val scopes = _googleDriveRepository.getDriveScopes(GoogleDriveAccessType.GoogleSheet)
            // Check if the sign-in was successful
            val accountInfo = when (signedAccountResult) {
                is UseCaseResult.Success -> signedAccountResult.value as UserInformation
                is UseCaseResult.Failure -> return@invoke signedAccountResult
            }
            // An account without an email cannot back a credential, so the call stops here with an
            // error.
            if (accountInfo.isEmailNotEmpty() == false) {
                return@invoke UseCaseResult.error("Cannot get Google Account Information for Google Sheets API")
            }

            // Now, use a credential that can access Google Sheets
            val credential = _googleCredentialProvider.getCredentials(accountInfo, scopes)

            // Build the Sheets service
            val appName = _localizer.getString(R.string.app_full_name)
            // The chained builder calls run in this order before the client is used. The request
            // below is built from param and executed inside this suspend function.
            val service = Sheets.Builder(NetHttpTransport(), GsonFactory(), credential)
                .b(appName)
                .a()
                .c()

            // Get the spreadsheet
            val request = service
                .a(param)
                .j(false)
                .execute()

            val properties = request.sheets
            // A spreadsheet with no tabs is reported as an error instead of as an empty
            // SpreadSheetInfo.
            if (properties.isNotEmpty())
            {
                val list = mutableListOf<SheetTabInfo>()
                for (sheet in properties) {
                    // A tab without properties yields null and is skipped, so the list can be
                    // shorter than the spreadsheet's tab list. Missing fields fall back to -1 for
                    // sheetId, "Untitled" for title, 0 for index and false for the flags, while
                    // tab color and grid sizes stay null.
                    val sheetTabInfo = sheet.properties?.let { props ->
                        // Extract grid properties if available
                        val gridProps = props.gridProperties

                        SheetTabInfo(
                            sheetId = props.sheetId ?: -1,
                            title = props.title ?: "Untitled",
                            index = props.index ?: 0,
                            isHidden = props.hidden ?: false,
                            tabColor = props.tabColor?.toColorInt(),
                            rowCount = gridProps?.rowCount,
                            columnCount = gridProps?.columnCount,
                            frozenRowCount = gridProps?.frozenRowCount,
                            frozenColumnCount = gridProps?.frozenColumnCount,
                            isRightToLeft = props.rightToLeft ?: false
                        )
                    }
                    if (sheetTabInfo != null)
                        list.add(sheetTabInfo)
                }
                val spreadsheetProperties = request.properties
                // A missing id or URL becomes an empty string and a missing title becomes
                // "Untitled". Locale and time zone stay null when absent.
                val googleSheet = SpreadSheetInfo(
                    spreadsheetId = request.spreadsheetId ?: "",
                    spreadsheetUrl = request.spreadsheetUrl ?: "",
                    title = spreadsheetProperties?.title ?: "Untitled",
                    locale = spreadsheetProperties?.locale,
                    timeZone = spreadsheetProperties?.timeZone,
                    sheetTabInfo = list
                )
                UseCaseResult.success(googleSheet)
            }
            else{
                UseCaseResult.error("Spreadsheet is empty")
            }
        } catch (e: Exception) {
            // Any exception, whether from the credential, the client or execute, becomes an error
            // result that carries its message and the exception itself.
            UseCaseResult.error("Cannot get Google Sheet by id. Reason: ${e.message}", e)
        }
    }
}
