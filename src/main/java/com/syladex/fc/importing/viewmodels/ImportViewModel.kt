/*
 * Runs an import screen: it picks the importer that fits the model's import input, may put a
 * rewarded ad before the import, and passes the model's results and errors to properties the view
 * observes. afterDatabaseInitialization sets _importType and activateImport, and
 * onImportMenuItemPressed either asks for reward opt-in or calls importCategory, which signals the
 * model's import. The ad path goes onOptInRewardAllowed, checkAd, loadAd, then adLoaded sets
 * showAd, then onAdShowed; adFailedToLoad falls back to importing at once. onInit must run before
 * importing, because it wires the subscriptions and hands the database to the model.
 */
package com.syladex.fc.importing.viewmodels

import app.util2.Logger
import W4.CoroutineScope

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.billing.auxiliary.PurchaseDurationType
import com.syladex.fc.data.path.FileType
import com.syladex.fc.data.transfer.ImportInput
import com.syladex.fc.dialogfragments.models.PurchaseDialogModel
import com.syladex.fc.domain.interfaces.DocumentFileHelper
import com.syladex.fc.domain.interfaces.PathHelper
import com.syladex.fc.importing.auxiliary.ErrorInformation
import com.syladex.fc.importing.auxiliary.ImportSrcType
import com.syladex.fc.importing.enums.ImportType
import com.syladex.fc.importing.model.ImportModel
import com.syladex.fc.infrastructure.services.ads.AdsService
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.models.DatabaseModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.SimpleSignalProperty

class ImportViewModel(
    importModel: ImportModel,
    databaseModel: DatabaseModel,
    purchaseDialogModel: PurchaseDialogModel,
    private val _adsService: AdsService,
    documentFileHelper: DocumentFileHelper,
    pathHelper: PathHelper,
    private val _log: Logger,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {
    private val _documentFileHelper: DocumentFileHelper = documentFileHelper
    private val _pathHelper: PathHelper = pathHelper
    private val _model: ImportModel = importModel
    private val _databaseModel: DatabaseModel = databaseModel
    private val _purchasedDialogModel: PurchaseDialogModel = purchaseDialogModel
    private var _importType: ImportType = ImportType.NONE

    private var _adLoaded: Boolean = false
    private var _earnedReward: Boolean = false

    val exitWithError = LiveProperty<ErrorInformation?>(scope, null)
    val exitWithOk = LiveProperty<List<IBase>>(scope, listOf())
    val closeSignal = SimpleSignalProperty(scope)
    val showProgress = LiveProperty<Boolean>(scope, false)
    val showDialogOptInRewardDialogAllowed = SimpleSignalProperty(scope)
    val loadAd = LiveProperty<Boolean>(scope, false)
    val showAd = LiveProperty<Boolean>(scope, false)
    val activateImport =
        LiveProperty<ImportSrcType?>(scope, null)

    override fun onInit() {
        add(_model.exitWithError.subscribe({ error ->
            exitWithError(error)
        }, scope))

        // Only a true emission publishes the imported categories; false is ignored, so no result
        // reaches the view.
        add(_model.exitWithNoError.subscribe({ exitIsOk ->
            if (exitIsOk) {
                exitWithOk(exitIsOk)
            }
        }, scope))

        // Any purchase other than FREE closes the screen.
        subscribe(_purchasedDialogModel.purchaseSignalType) { purchaseItem ->
            if (purchaseItem != PurchaseDurationType.FREE) {
                closeSignal.signal()
            }
        }

        // The !! throws if the database list has no entire database yet when onInit runs.
        _model.entireDataBase = _databaseModel.databaseList.entireDataBase!!
    }

    private fun checkAd() {
        // adIsLaunched turns true only if prepareForAdsShowing calls its callback before
        // returning; otherwise the import starts here at once, with no ad.
        var adIsLaunched = false
        // An ad is tried only when the service wants ads, no progress dialog is showing and
        // consent allows ad requests.
        if (_adsService.shouldWeShowAds() && !showProgress.value && _adsService.consentManager.canRequestAds) {
            _adsService.prepareForAdsShowing {
                adIsLaunched = true
                checkAdContinue()
            }
        }
        if (!adIsLaunched) {
            importCategory()
        }
    }

    private fun checkAdContinue() {
        // The flag stays false until adLoaded reports success, while the progress dialog covers
        // the view's load started by loadAd.
        _adLoaded = false
        showProgressDialog(true)
        loadAd.value = true
    }

    private fun exitWithError(error: ErrorInformation?) {
        exitWithError.value = error
    }

    private fun exitWithOk(exitIsOK: Boolean) {
        if (exitIsOK) {
            exitWithOk.value = _model.importedCategories
        }
    }

    private fun importCategory() {
        // GOOGLE_SHEET reuses the excel import signal; NONE does nothing, so pressing import
        // before a supported input is found has no effect.
        when (_importType) {
            ImportType.EXCEL -> _model.excelImport.signal()
            ImportType.PROTO -> _model.protoImport.signal()
            ImportType.GOOGLE_SHEET -> _model.excelImport.signal()
            else -> Unit
        }
    }

    private fun showProgressDialog(show: Boolean) {
        showProgress.value = show
    }

    fun activateModel(importInput: ImportInput) {
        _model.importInput = importInput
    }

    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    fun onStart() {
    }

    fun onImportMenuItemPressed() {
        // Once a reward has been earned, later presses skip the opt-in dialog and import directly
        // until onReset clears the flag.
        if (_adsService.shouldWeShowAds() && !_earnedReward) {
            showDialogOptInRewardDialogAllowed.signal()
        } else {
            importCategory()
        }
    }

    fun onOptInRewardAllowed() {
        checkAd()
    }

    fun adLoaded() {
        showProgressDialog(false)
        _adLoaded = true
        showAd.value = true
    }

    fun adFailedToLoad(errorText: String) {
        showProgressDialog(false)
        // The new Exception only gives the log entry a stack trace.
        _log.error(errorText, Exception())
        _adLoaded = false
        // A failed load still imports, so ad trouble never blocks the user.
        _earnedReward = false
        importCategory()
    }

    fun onAdShowed(earnedReward: Boolean) {
        _earnedReward = earnedReward
        // When the ad closes without a reward nothing is imported, and the next press asks for
        // opt-in again.
        if (_earnedReward) {
            importCategory()
        }
    }

    fun afterDatabaseInitialization() {
        // Clearing first means a missing file or an unsupported type leaves the import disabled.
        _importType = ImportType.NONE

        val importInput = _model.importInput
        if (importInput is ImportInput.LocalFile) {
            val fileInfo = _model.importInput as ImportInput.LocalFile

            val uri = fileInfo.fileInformation.uri
            // The file counts as present if either the document helper or the path helper finds it
            // at the uri.
            if (_documentFileHelper.isFileExist(uri) || _pathHelper.isFileExist(uri)) {
                // LXB and LXF select the proto importer and CSV, XLS and XLSX select excel; other
                // types keep NONE and leave activateImport unchanged.
                when (fileInfo.fileInformation.fileType) {
                    FileType.LXB -> {
                        _importType = ImportType.PROTO
                        activateImport.value = ImportSrcType.PROTO
                    }

                    FileType.LXF -> {
                        _importType = ImportType.PROTO
                        activateImport.value = ImportSrcType.PROTO
                    }

                    FileType.CSV -> {
                        _importType = ImportType.EXCEL
                        activateImport.value = ImportSrcType.EXCEL
                    }

                    FileType.XLS -> {
                        _importType = ImportType.EXCEL
                        activateImport.value = ImportSrcType.EXCEL
                    }

                    FileType.XLSX -> {
                        _importType = ImportType.EXCEL
                        activateImport.value = ImportSrcType.EXCEL
                    }

                    else -> {
                    }
                }
            }

            return
        } else if (importInput is ImportInput.GoogleDrive) {
            _importType = ImportType.GOOGLE_SHEET
            activateImport.value = ImportSrcType.GOOGLE_SHEET
        }
    }

    /**
     * Called through reset from onDestroy, so a recreated screen starts with no reward, no loaded
     * ad and no import type.
     */
    override fun onReset() {
        _adLoaded = false
        _earnedReward = false
        _importType = ImportType.NONE
    }

    /**
     * The error goes to the model, and onInit's subscription then copies it to exitWithError; a
     * null errorText is logged and reported as the text "null".
     */
    fun riseError(errorText: CharSequence?, ex: Exception) {
        this.showProgressDialog(false)
        this._log.error(errorText.toString(), ex)
        this._model.exitWithError.value = ErrorInformation(
            ImportSrcType.PARENT_ACTIVITY,
            errorText.toString()
        )
    }
}
