/*
 * Runs an import from Google Sheets in two stages. actForGoogleSheets gets an authorization
 * request from the signer and runs the Google sign-in use case. On success,
 * continueGoogleSheetActing builds a Drive client for the signed-in user and lists files, then
 * hands the first file to ImportActivity. An empty list or a fatal query error goes to the action
 * listener as a TransferImpExpResult with an error dialog type, while a user-recoverable error
 * loops back into sign-in with requestSignIn set. Coroutines run on the main dispatcher, so
 * listener callbacks and activity starts happen on the main thread.
 */
package com.syladex.fc.data.transfer

import android.content.Intent

import com.syladex.fc.infrastructure.helpers.files.enums.TransferMode
import com.syladex.fc.data.gdrive.GoogleSheetsGoogleDriveWrapper
import com.syladex.fc.data.gdrive.signers.GoogleSheetsSigner
import com.syladex.fc.data.results.TransferImpExpResult
import com.syladex.fc.data.value_objects.UserInformation
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.value_objects.input_infos.GoogleSignInInputInfo
import com.syladex.fc.importing.view.ImportActivity
import com.syladex.fc.main.ISupportLanguageOperationActivity
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.presentation.enums.DialogResultType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.util2.Logger
class TransferImport(
    private val parent: ISupportLanguageOperationActivity,
    googleSheetsSigner: GoogleSheetsSigner,
    private val useCasesProvider: UseCasesProvider,
    private val preferences: PreferenceParams,
    private val log: Logger,
    private val actionListener: OnTransferActionListener<TransferImpExpResult>
) {

    private val googleDriveSheetsSigner = googleSheetsSigner

    /**
     * Main dispatcher, so sign-in results reach the listener and startActivityForResult on the UI
     * thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Reached only from a successful sign-in in actForGoogleSheets. It resolves the user's Drive,
     * queries it and routes each outcome to an import, a listener report or a renewed sign-in.
     */
    private fun continueGoogleSheetActing(userInformation: UserInformation) {
        CoroutineScope(Dispatchers.Main).run {
            launch {
                val googleDrive = googleDriveSheetsSigner.getGoogleDrive(userInformation)
                val wrapper =  GoogleSheetsGoogleDriveWrapper(googleDrive)
                val result = wrapper.query()
                // Only the first listed file is imported; with three files returned, files[0] is
                // used and the rest are ignored.
                if (result is Outcome.Success && result.value.files.isNotEmpty()) {
                    val file = result.value.files[0]
                    runGoogleSheetImport(file.fileId, file.fileName)
                }
                else if (result is Outcome.Success && result.value.files.isEmpty()){
                    val resultParams = TransferImpExpResult(
                        dialogResult = DialogResultType.ERROR_GOOGLE_SHEETS_LIST_EMPTY,
                        transferMode = TransferMode.IMPORT,
                        emptyList())
                    actionListener.onAction(resultParams)
                }
                // Success and Failure are exclusive, so at most one of the branches above or this
                // one runs per query.
                if (result is Outcome.Failure) {
                    val error = result.error
                    when(error.type) {
                        // Recoverable errors restart the sign-in flow with an explicit request
                        GoogleSheetsGoogleDriveWrapper.ErrorType.USER_RECOVERABLE -> actForGoogleSheets(true)
                        // Fatal query errors are logged and reported with the wrapper's message,
                        // and no retry happens.
                        GoogleSheetsGoogleDriveWrapper.ErrorType.FATAL -> {
                            val errorMessage = error.message
                            log.error("Error: $errorMessage", Exception("Error: $errorMessage"))
                            val resultParams =TransferImpExpResult(
                                dialogResult = DialogResultType.ERROR_GOOGLE_SHEET,
                                transferMode = TransferMode.IMPORT,
                                emptyList(),
                                errorMessage = error.message
                            )
                            actionListener.onAction(resultParams)
                        }
                    }
                }
            }
        }
    }

    /**
     * The Drive id and name travel in ImportInput.GoogleDrive under the same extras keys as local
     * imports. The returned true is not used by its caller here.
     */
    private fun runGoogleSheetImport(googleSheetId: String, fileName: String): Boolean {
        val intent = Intent(parent.activity, ImportActivity::class.java)
        intent.putExtra("IMPORT_MODE", ImportActivity.IMPORT_MODE.GOOGLE_DRIVE.id)
        intent.putExtra("INPUT_DATA", ImportInput.GoogleDrive(googleSheetId, fileName))
        // Uses request code 12, the same one TransferPresenterHelper uses for local-file imports.
        parent.startActivityForResult(intent, 12)
        return true
    }

    /**
     * Entry point of the flow; requestSignIn is passed straight into the sign-in input, and the
     * recoverable-error path calls back in with true.
     */
    fun actForGoogleSheets(requestSignIn: Boolean) {
        scope.launch {
            val authorizationResult = googleDriveSheetsSigner.getAuthorizationRequest()
            if (authorizationResult is Outcome.Success) {
                val signIn = useCasesProvider.remote.googleSignIn
                val inputParams = GoogleSignInInputInfo(
                    request = authorizationResult.value,
                    accessType = googleDriveSheetsSigner.accessType,
                    requestSignIn = requestSignIn)
                val result = signIn.execute(inputParams)
                if (result is Outcome.Success) {
                    continueGoogleSheetActing(result.value)
                }
                if (result is Outcome.Failure) {
                    val error = result.error
                    // Logs the underlying cause when one exists, otherwise wraps the message in a
                    // new exception so the logger always gets a throwable.
                    log.error("Error: $error", error.cause ?: Exception(error.message))

                    val resultParams = TransferImpExpResult(
                        dialogResult = DialogResultType.ERROR_GOOGLE_SHEET,
                        transferMode = TransferMode.IMPORT,
                        emptyList(),
                        errorMessage = error.message)

                    actionListener.onAction(resultParams)
                }
            }
        }
    }
}
