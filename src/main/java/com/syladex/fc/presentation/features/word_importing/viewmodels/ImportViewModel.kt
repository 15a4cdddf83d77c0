/*
 * Runs the word-import screen. After the database is ready, it chooses an import kind from the
 * input (a local proto or spreadsheet file, or Google Drive) and tells the view which source to
 * activate through activateImport. Pressing import may first require an opt-in rewarded ad: the
 * view reports the ad loading, failing and being shown. The matching ImportModel signal fires once
 * a reward is earned or the ad fails. Model results come back through subscriptions into
 * exitWithError and exitWithOk, and a non-free purchase fires closeSignal.
 */
package com.syladex.fc.presentation.features.word_importing.viewmodels

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.SimpleSignalProperty
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.data.models.ImportModel
import com.syladex.fc.data.models.PurchaseDialogModel
import com.syladex.fc.domain.entities.files.ImportInput
import com.syladex.fc.domain.enums.files.FileType
import com.syladex.fc.domain.interfaces.DocumentFileHelper
import com.syladex.fc.domain.interfaces.PathHelper
import com.syladex.fc.presentation.features.word_importing.auxiliary.ErrorInformation
import com.syladex.fc.presentation.features.word_importing.auxiliary.ImportSrcType
import com.syladex.fc.presentation.features.word_importing.enums.ImportType
import com.syladex.fc.services.ads.AdsService
import com.syladex.fc.services.billing.auxiliary.PurchaseDurationType

import kotlinx.coroutines.CoroutineScope

import app.util2.Logger

class ImportViewModel(
    importModel: ImportModel,
    purchaseDialogModel: PurchaseDialogModel,
    adsService: AdsService,
    documentFileHelper: DocumentFileHelper,
    pathHelper: PathHelper,
    log: Logger,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {

    private val _adsService = adsService
    private val _documentFileHelper = documentFileHelper
    private val _pathHelper = pathHelper
    private val _log = log
    private val _model = importModel
    private val _purchasedDialogModel = purchaseDialogModel

    /**
     * Stays NONE until afterDatabaseInitialization recognises a supported input; while NONE,
     * importCategory does nothing.
     */
    private var _importType: ImportType = ImportType.NONE

    // outgoing binding fields
    val exitWithError = LiveProperty<ErrorInformation?>(scope, null)
    val exitWithOk = LiveProperty<List<IBase>>(scope, emptyList())
    val closeSignal = SimpleSignalProperty(scope)
    val showAdsLoadingProgress = VisibleState(scope)
    val showDialogOptInRewardDialogAllowed = SimpleSignalProperty(scope)
    val loadAd = LiveProperty<Boolean>(scope, false)
    val showAd = LiveProperty<Boolean>(scope, false)
    val activateImport = LiveProperty<ImportSrcType?>(scope, null)

    private fun checkAd() {
        // set when the ads service accepted the request, otherwise the import starts at once
        var adsPrepared = false
        // Ads are requested only when the service wants them shown and consent allows requests;
        // otherwise the import begins directly.
        if (_adsService.shouldWeShowAds() && _adsService.getConsentManager().canRequestAds) {
            _adsService.prepareForAdsShowing {
                adsPrepared = true
                checkAdContinue()
            }
        }
        // Read right after prepareForAdsShowing returns, so only a callback that ran before that
        // return stops the immediate import.
        if (!adsPrepared) {
            importCategory()
        }
    }

    /**
     * Clears the loaded flag and shows progress before asking the view to load; the view answers
     * with adLoaded or adFailedToLoad.
     */
    private fun checkAdContinue() {
        _adLoaded = false
        showAdsLoadingProgress.show()
        loadAd.value = true
    }

    private fun exitWithError(value: ErrorInformation?) {
        exitWithError.value = value
    }

    /**
     * Only true publishes the model's imported categories; false leaves the previous value.
     */
    private fun exitWithOk(value: Boolean) {
        if (value) {
            exitWithOk.value = _model.importedCategories
        }
    }

    private fun importCategory() {
        when (_importType) {
            ImportType.EXCEL -> _model.excelImport.signal()
            ImportType.PROTO -> _model.protoImport.signal()
            // Google Sheet input reuses the excelImport signal.
            ImportType.GOOGLE_SHEET -> _model.excelImport.signal()
            else -> Unit
        }

    }

    private var _adLoaded: Boolean = false
    /**
     * Once true, onImportMenuItemPressed skips the opt-in dialog until onReset clears it.
     */
    private var _earnedReward: Boolean = false

    /**
     * Must be called before afterDatabaseInitialization, which reads the model's importInput.
     */
    fun activateModel(importInput: ImportInput) {
        _model.importInput = importInput
    }

    fun adFailedToLoad(errorText: String) {
        showAdsLoadingProgress.hide()
        // The new Exception carries this call's stack trace into the log; the import still
        // proceeds after a failed load.
        _log.error(errorText, Exception())
        _adLoaded = false
        _earnedReward = false
        importCategory()
    }

    fun adLoaded() {
        showAdsLoadingProgress.hide()
        _adLoaded = true
        // The view shows the ad and then reports the outcome through onAdShowed.
        showAd.value = true
    }

    fun afterDatabaseInitialization() {
        // Reset first so a type from an earlier input does not linger when this input is
        // unsupported.
        _importType = ImportType.NONE
        when (val importInput = _model.importInput) {
            is ImportInput.LocalFile -> {
                val uri = importInput.fileInformation.uri
                // Either helper finding the uri is enough; for example, an existing .xlsx becomes
                // EXCEL, while a missing file or another type leaves NONE and activateImport
                // unchanged.
                if (_documentFileHelper.isFileExist(uri) || _pathHelper.isFileExist(uri)) {
                    when (importInput.fileInformation.fileType) {
                        FileType.LXB,
                        FileType.LXF -> {
                            _importType = ImportType.PROTO
                            activateImport.value = ImportSrcType.PROTO
                        }
                        FileType.CSV,
                        FileType.XLS,
                        FileType.XLSX -> {
                            _importType = ImportType.EXCEL
                            activateImport.value = ImportSrcType.EXCEL
                        }
                        else -> Unit
                    }
                }
            }

            is ImportInput.GoogleDrive -> {
                // Drive input is accepted without any existence check.
                _importType = ImportType.GOOGLE_SHEET
                activateImport.value = ImportSrcType.GOOGLE_SHEET
            }
        }
    }

    fun onAdShowed(earnedReward: Boolean) {
        _earnedReward = earnedReward
        // Without a reward the import does not start, and the next press shows the opt-in dialog
        // again.
        if (_earnedReward) {
            importCategory()
        }
    }

    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    fun onImportMenuItemPressed() {
        // With ads on and no reward yet, the view is asked to show the opt-in dialog; if the user
        // agrees, onOptInRewardAllowed leads to checkAd.
        if (_adsService.shouldWeShowAds() && !_earnedReward) {
            showDialogOptInRewardDialogAllowed.signal()
        } else {
            importCategory()
        }
    }

    override fun onInit() {
        add(_model.exitWithError.subscribe({ exitWithError(it) }, scope))
        // A true no-error result publishes the imported categories; any purchase type other than
        // FREE closes the screen.
        add(_model.exitWithNoError.subscribe({ if (it) exitWithOk(it) }, scope))
        subscribe(_purchasedDialogModel.purchaseSignalType
        ) { if (it != PurchaseDurationType.FREE) closeSignal.signal() }
    }

    fun onOptInRewardAllowed() {
        checkAd()
    }

    override fun onReset() {
        _adLoaded = false
        _earnedReward = false
        _importType = ImportType.NONE
    }

    fun onStart() {
    }

    fun riseError(errorText: CharSequence?, ex: Exception) {
        showAdsLoadingProgress.hide()
        _log.error(errorText.toString(), ex)
        // Routed through the model's exitWithError so it reaches the view via the onInit
        // subscription.
        _model.exitWithError.value = ErrorInformation(ImportSrcType.PARENT_ACTIVITY, errorText.toString())
    }
}
