/*
 * Loads a spreadsheet's metadata, without cell data, for the spreadsheet id passed to invoke, and
 * returns it as a SpreadSheetInfo inside Success. It asks the repository for the signed-in account
 * and scopes, gets credentials for them from the credential provider, then builds a Sheets client.
 * Each sheet that has properties becomes a SheetTabInfo. Default values fill in any fields that
 * are missing. A failed account lookup is returned unchanged. An account with no email, a response
 * with no sheets, or any thrown exception each becomes a FailureResult with a message.
 */
package com.syladex.fc.domain.use_cases.google_drive

import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.sheets.v4.Sheets
import com.google.api.services.sheets.v4.model.Color
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseUseCaseParam
import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.domain.repositories.GoogleDriveRepository
import com.syladex.fc.domain.value_objects.infos.SheetTabInfo
import com.syladex.fc.domain.value_objects.infos.SpreadSheetInfo
import com.syladex.fc.infrastructure.interfaces.GoogleCredentialProvider
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Localizer
import app.util2.Result
import app.util2.Success
import kotlinx.coroutines.CoroutineScope

class GetGoogleSheetInfoUseCase(
    googleDriveRepository: GoogleDriveRepository,
    googleCredentialProvider: GoogleCredentialProvider,
    localizer: Localizer,
    parentCoroutineScope: CoroutineScope
) : BaseUseCaseParam<String, Result>(parentCoroutineScope) {

    private val _googleDriveRepository = googleDriveRepository
    private val _googleCredentialProvider = googleCredentialProvider
    private val _localizer = localizer

    override val TAG: String
        get() = "GetGoogleSheetUseCase"

    /**
     * The param is the spreadsheet id handed to spreadsheets().get. Every failure after this point
     * comes back as a Result, because the try block catches exceptions.
     */
    override suspend fun invoke(param: String): Result {
        try {
            val account = _googleDriveRepository.getSignedAccount(GoogleDriveAccessType.GoogleSheet)
            val scopes = _googleDriveRepository.getDriveScopes(GoogleDriveAccessType.GoogleSheet)
            return when(account){
                is Success -> {
                    // If the Success value is not a UserInformation, this cast throws
                    // ClassCastException. The catch at the end then turns it into a "Cannot get
                    // Google Sheet by id" failure.
                    val signedAccountInfo = account.value as com.syladex.fc.domain.entities.UserInformation
                    if (signedAccountInfo.isEmailNotEmpty()){
                        val credentail = _googleCredentialProvider.getCredentials(signedAccountInfo, scopes)
                        val msName = _localizer.getString(R.string.app_full_name)
                        val googleSheetsAPI = Sheets.Builder(
                            NetHttpTransport(),
                            GsonFactory(),
                            credentail
                        ).setApplicationName(msName)
                            .apply { _googleCredentialProvider.rootUrl?.let { setRootUrl(it) } }
                            .build()

                        var spreadSheetsRequest = googleSheetsAPI.spreadsheets().get(param)
                        // With grid data turned off, only spreadsheet and sheet properties are
                        // requested, not cell contents. That keeps the response small for this
                        // metadata-only result.
                        spreadSheetsRequest.setIncludeGridData(false)
                        val sheet = spreadSheetsRequest.execute()
                        val sheetList = sheet.sheets
                        if (sheetList.isNotEmpty()){
                            // mapNotNull drops any sheet whose properties are null. For the rest,
                            // a missing sheetId becomes -1, a missing title becomes "Untitled", a
                            // missing index becomes 0, and missing hidden or rightToLeft flags
                            // become false. Grid counts stay null when gridProperties is absent.
                            val sheetTabInfoList = sheetList.orEmpty().mapNotNull { sheetInfo ->
                                sheetInfo.properties?.let { props ->
                                    val grid = props.gridProperties
                                    SheetTabInfo(
                                        sheetId = props.sheetId ?: -1,
                                        title = props.title ?: "Untitled",
                                        index = props.index ?: 0,
                                        isHidden = props.hidden ?: false,
                                        tabColor = props.tabColor?.toColorInt(),
                                        rowCount = grid?.rowCount,
                                        columnCount = grid?.columnCount,
                                        frozenRowCount = grid?.frozenRowCount,
                                        frozenColumnCount = grid?.frozenColumnCount,
                                        isRightToLeft = props.rightToLeft ?: false
                                    )
                                }
                            }

                            val properties = sheet.properties
                            val spreadSheetInfo = SpreadSheetInfo(
                                id = sheet.spreadsheetId ?: "",
                                url = sheet.spreadsheetUrl ?: "",
                                title = properties?.title ?: "Untitled",
                                locale = properties?.locale,
                                timeZone = properties?.timeZone,
                                tabs = sheetTabInfoList
                            )
                            Success(spreadSheetInfo)
                        }else{
                            return FailureResult(ErrorDetails("Spreadsheet is empty", null))
                        }
                    }else{
                        return FailureResult(ErrorDetails("Cannot get Google Account Information for Google Sheets API", null))
                    }
                }
                is FailureResult -> account
            }
        }catch (ex: Exception){
            // This catches network, authorization and API errors from execute as well as cast
            // failures. Each one becomes a failure whose message includes the exception's message.
            return FailureResult( ErrorDetails("Cannot get Google Sheet by id. Reason: ${ex.message}", ex))
        }
    }

    /**
     * Sheets colors hold float channels, which are scaled to 0..255 and packed as an Android ARGB
     * int. Missing red, green or blue counts as 0, and missing alpha counts as 1, which is opaque.
     * For example, red 0.5 gives 127, because toInt truncates 127.5. Values above 1 are capped at
     * 255.
     */
    fun Color.toColorInt(): Int {
        val r = (red ?: 0f).times(255).toInt().coerceAtMost(255)
        val g = (green ?: 0f).times(255).toInt().coerceAtMost(255)
        val b = (blue ?: 0f).times(255).toInt().coerceAtMost(255)
        val a = (alpha ?: 1f).times(255).toInt().coerceAtMost(255)
        return android.graphics.Color.argb(a, r, g, b)
    }
}
