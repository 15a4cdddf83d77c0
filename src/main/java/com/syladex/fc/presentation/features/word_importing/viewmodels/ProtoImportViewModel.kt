/*
 * This view model drives importing or restoring from a local file in two stages. onStart reads the
 * file through one shared LXFImporter, derives language pairs from the categories found, and
 * publishes counts and categories to the view. Each emission of the model's protoImport then runs
 * onAddBase, which applies the read content to the model's entireDataBase through the restore or
 * import use case, saves one language pair and reports the outcome through the model's exit
 * fields. _resultCode links the stages, and onDestroy returns it to NONE. onStart and onAddBase
 * cast importInput to ImportInput.LocalFile, so any other input type throws there.
 */
package com.syladex.fc.presentation.features.word_importing.viewmodels

import com.syladex.core.languages.LanguageType as Language
import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.data.models.ImportModel
import com.syladex.fc.data.repositories.DatabaseRepository
import com.syladex.fc.data.repositories.LanguageRepository
import com.syladex.fc.domain.entities.files.ImportInput
import com.syladex.fc.domain.interfaces.StreamHelper
import com.syladex.fc.domain.providers.use_cases.import_export.ImportExportUseCasesProvider
import com.syladex.fc.domain.use_cases.import_export.ImportFileUseCase
import com.syladex.fc.domain.use_cases.import_export.RestoreFromFileUseCase
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.IImporter
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.LXFImporter
import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation
import com.syladex.fc.infrastructure.services.FileService
import com.syladex.fc.presentation.features.word_importing.auxiliary.ErrorInformation
import com.syladex.fc.presentation.features.word_importing.auxiliary.ImportMode
import com.syladex.fc.presentation.features.word_importing.auxiliary.ImportSrcType
import com.syladex.fc.services.billing.VersionRestrictionsService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ProtoImportViewModel(
    importMode: ImportModel,
    languageRepository: LanguageRepository,
    databaseRepository: DatabaseRepository,
    versionRestrictionsService: VersionRestrictionsService,
    importExportUseCasesProvider: ImportExportUseCasesProvider,
    streamHelper: StreamHelper,
    fileService: FileService,
    log: Logger,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {
    /**
     * Snapshot sent through update after a successful read; languagePairNumber is the size of the
     * list detectLanguagesFromBases builds, and wordNumber comes from numberOfWords.
     */
    data class ControlsInformation(
        val wholeDbImport: Boolean,
        val categoryNumber: Int,
        val wordNumber: Int,
        val languagePairNumber: Int,
        val userStatisticsNumber: Int
    )

    /**
     * Chosen in onStart for the import button label: RESTORING for whole-database imports,
     * IMPORTING otherwise.
     */
    enum class ImportType {
        IMPORTING,
        RESTORING
    }

    private val _languageRepository: LanguageRepository = languageRepository
    private val _databaseRepository: DatabaseRepository = databaseRepository
    private val _versionRestrictionsService: VersionRestrictionsService = versionRestrictionsService
    private val _importExportUseCasesProvider: ImportExportUseCasesProvider =
        importExportUseCasesProvider
    private val _streamHelper: StreamHelper = streamHelper
    private val _fileService: FileService = fileService
    private val _log: Logger = log

    private val _model: ImportModel = importMode
    /**
     * One importer serves both stages: detectCategories fills its categories and user statistics,
     * and onAddBase hands it to the use cases and closes it in its finally block.
     */
    private val _importer: LXFImporter = LXFImporter(_streamHelper, _fileService)
    /**
     * Stays NONE until detectCategories stores the result of readFile; onAddBase proceeds only
     * when it is DONE.
     */
    private var _resultCode: IImporter.Result = IImporter.Result.NONE

    val loadingProgressDialog: VisibleState = VisibleState(scope)
    val importingProgressDialog: VisibleState = VisibleState(scope)
    val restoringProgressDialog: VisibleState = VisibleState(scope)
    val categories: ExtendedActionState<List<IBase>> = ExtendedActionState(scope)
    val update: ExtendedActionState<ControlsInformation> = ExtendedActionState(scope)
    val updateImportButtonName: ExtendedActionState<ImportType> = ExtendedActionState(scope)
    val importSignal: ExtendedActionState<Boolean> = ExtendedActionState(scope)
    val closeSignal: ActionState = ActionState(scope)
    val showDialogForReachingLanguagesLimit: ActionState = ActionState(scope)
    val showPurchaseDialog: ActionState = ActionState(scope)
    val dialogTitle: ExtendedActionState<ImportMode> = ExtendedActionState(scope)

    fun onAddBase() {
        // Skips the whole import if the file was never read or the read failed, so the use cases
        // never run on a missing or unreadable file.
        if (_resultCode == IImporter.Result.DONE) {
            scope.launch {
                try {
                    if (get_wholeDbImport()) {
                        restoringProgressDialog.show()
                    } else {
                        importingProgressDialog.show()
                    }

                    // Whole-database imports go to the restore use case and all others to
                    // importFile; both receive the same importer and the model's entireDataBase.
                    val result: Result = when {
                        get_wholeDbImport() -> {
                            _importExportUseCasesProvider.restoreFromFile
                                .execute(
                                    RestoreFromFileUseCase.InputInfo(
                                        _importer,
                                        _model.entireDataBase,
                                        false
                                    )
                                )
                        }

                        else -> {
                            _importExportUseCasesProvider.importFile
                                .execute(ImportFileUseCase.InputInfo(_importer, _model.entireDataBase))
                        }
                    }

                    when (result) {
                        is Success -> {
                            saveLanguages()
                            // The model's own list is cleared and refilled in place from
                            // entireDataBase, so any holder of that list sees the imported
                            // categories.
                            val importedCategories: MutableList<IBase> =
                                _model.importedCategories
                            importedCategories.clear()
                            importedCategories.addAll(_model.entireDataBase.getBases())
                            exitWithOk()
                        }

                        is FailureResult -> {
                            exitWithError()
                        }
                    }
                } catch (e: Exception) {
                    // Any thrown exception is logged and reported through the model with its
                    // message, instead of the plain error used for a FailureResult.
                    riseError(e.message, e)
                } finally {
                    // Runs after success, failure or exception; the hidden dialog is chosen by the
                    // same wholeDbImport flag that chose the dialog shown above.
                    _importer.close()
                    if (get_wholeDbImport()) {
                        restoringProgressDialog.hide()
                    } else {
                        importingProgressDialog.hide()
                    }
                }
            }
        }
    }

    fun onAskForPurchase() {
        showPurchaseDialog.act()
    }

    fun onCloseButtonPressed() {
        closeSignal.act()
    }

    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    fun onImportPressed() {
        // The limit dialog appears only when no new language is allowed, get_allPairsAlreadyExist
        // is false and the import is not whole-database. That function returns false only when the
        // file yields pairs and none of them matches a user pair; with file pairs A-B and C-D and
        // a user pair A-B it returns true, so importSignal fires.
        if (!_versionRestrictionsService.canAddNewLanguage() &&
            !get_allPairsAlreadyExist() && !get_wholeDbImport()
        ) {
            showDialogForReachingLanguagesLimit.act()
        } else {
            importSignal.act(true)
        }
    }

    override fun onInit() {
        // Each emission of protoImport triggers onAddBase, which still does nothing until the read
        // has produced DONE.
        subscribe(_model.protoImport) { onAddBase() }
    }

    override fun onReset() {
        _resultCode = IImporter.Result.NONE
    }

    fun onStart() {
        val type: ImportType =
            if (!get_wholeDbImport()) ImportType.IMPORTING else ImportType.RESTORING
        updateImportButtonName.act(type)
        detectDialogTitle()
        detectCategories()
    }

    fun onStop() {
    }

    /**
     * A null message is logged as the text "null" through toString, while the ErrorInformation
     * keeps the original nullable text.
     */
    fun riseError(errorText: String?, ex: Exception) {
        _log.error(errorText.toString(), ex)
        _model.exitWithError
            .value = ErrorInformation(ImportSrcType.PROTO, errorText)
    }

    private fun addLanguages(firstLanguage: Language, secondLanguage: Language) {
        // A pair is added only when no stored pair containsBoth the two languages, so categories
        // sharing languages collapse into one entry; two categories both using X and Y yield one
        // pair.
        var languagePair: LanguagePair? = _model.mLanguagePairs.stream()
            .filter { lp: LanguagePair? ->
                (lp as LanguagePair).containsBoth(
                    firstLanguage,
                    secondLanguage
                )
            }
            .findAny()
            .orElse(null)

        if (languagePair == null) {
            languagePair = LanguagePair()
            languagePair.languages[0] = firstLanguage
            languagePair.languages[1] = secondLanguage
            _model.mLanguagePairs.add(languagePair)
        }
    }

    private fun detectCategories() {
        scope.launch {
            try {
                loadingProgressDialog.show()
                // The read result is kept so that onAddBase can check it later.
                _resultCode = readFile()
                if (_resultCode == IImporter.Result.DONE) {
                    // Language pairs must be rebuilt before the info is built, because
                    // languagePairNumber is read from mLanguagePairs.
                    detectLanguagesFromBases(_importer.categories)
                    categories.act(_importer.categories)
                    val info = ControlsInformation(
                        get_wholeDbImport(),
                        _importer.categories.size,
                        numberOfWords,
                        _model.mLanguagePairs.size,
                        _importer.userStatistics.size
                    )
                    update.act(info)
                } else {
                    // The dialog is hidden before the error is signalled; the finally block hides
                    // it again on every path.
                    loadingProgressDialog.hide()
                    exitWithError()
                }
            } catch (e: Exception) {
                riseError(e.message, e)
            } finally {
                loadingProgressDialog.hide()
            }
        }
    }

    private fun detectDialogTitle() {
        // Only a LocalFile input sets a title; for other inputs dialogTitle is left untouched.
        if (_model.importInput is ImportInput.LocalFile) {
            val file: ImportInput.LocalFile = _model.importInput as ImportInput.LocalFile
            dialogTitle.act(if (file.wholeDbImport) ImportMode.RESTORE_DATABASE else ImportMode.IMPORT_FILE)
        }
    }

    private fun detectLanguagesFromBases(categories: List<IBase>) {
        // Clearing first keeps a repeated onStart from adding pairs on top of those from an
        // earlier read.
        _model.mLanguagePairs.clear()

        categories.forEach { base: IBase ->
            run {
                val firstLanguage = base.getLanguage(LanguageSide.FIRST)
                val secondLanguage = base.getLanguage(LanguageSide.SECOND)
                addLanguages(firstLanguage, secondLanguage)
            }
        }
    }

    private fun exitWithError() {
        _model.exitWithError
            .value = ErrorInformation(ImportSrcType.PROTO)
    }

    private fun exitWithOk() {
        _model.exitWithNoError.value = true
    }

    /**
     * Returns true for an empty pair list, and otherwise true as soon as any one file pair matches
     * a user pair.
     */
    private fun get_allPairsAlreadyExist(): Boolean {
        if (!_model.mLanguagePairs.isEmpty()) {
            return _model.mLanguagePairs.stream()
                .filter { lp1: LanguagePair? ->
                    val pair1: LanguagePair = lp1 as LanguagePair
                    val l1: Language = pair1.getFirst()
                    val l2: Language = pair1.getSecond()
                    _databaseRepository.getUserLanguagePairs().stream()
                        .filter { lp2: LanguagePair? ->
                            lp2!!.containsBoth(
                                l1,
                                l2
                            )
                        }
                        .findAny()
                        .orElse(null) != null
                }
                .findAny()
                .orElse(null) != null
        } else {
            return true
        }
    }

    /**
     * Sums getTotalWordsNumber over the importer's categories; categories with 10 and 25 words
     * give 35, and no categories give 0.
     */
    private val numberOfWords: Int
        get() {
            return _importer.categories.stream()
                .mapToInt { base: IBase? -> base!!.getTotalWordsNumber() }
                .sum()
        }

    private fun get_fileInformation(): FileInformation {
        val file: ImportInput.LocalFile = _model.importInput as ImportInput.LocalFile
        return file.fileInformation
    }

    private fun get_wholeDbImport(): Boolean {
        val file: ImportInput.LocalFile = _model.importInput as ImportInput.LocalFile
        return file.wholeDbImport
    }

    private fun readFile(): IImporter.Result {
        try {
            // The target database is set on the importer before reading, and the same
            // entireDataBase is later passed to the use cases.
            _importer.setEntireDatabase(_model.entireDataBase)
            if (get_wholeDbImport()) {
                return _importer.importDB(get_fileInformation())
            } else {
                return _importer.importContent(get_fileInformation())
            }
        } catch (e: Exception) {
            _log.error("readFile", e)
            exitWithError()
            return IImporter.Result.FILE_WRONG_OR_CORRUPTED
        }
    }

    private fun saveLanguages() {
        // Only the first derived pair is saved, copied into a new LanguagePair with the same first
        // and second language; with no derived pairs nothing is saved.
        val languagePair: LanguagePair? = _model.mLanguagePairs.firstOrNull()
        if (languagePair != null) {
            val pair: LanguagePair = LanguagePair()
            val source: LanguagePair = languagePair as LanguagePair
            val l1: Language = source.getFirst()
            val l2: Language = source.getSecond()
            pair.setLanguages(l1, l2)
            _languageRepository.saveLanguagePair(pair)
        }
    }
}
