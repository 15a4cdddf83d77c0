/*
 * Reads a local import file, shows its categories and counts, and on confirmation writes them into
 * the model's database. onStart sets the button label and dialog title, then starts
 * detectCategories. detectCategories reads the file, derives the language pairs and publishes the
 * categories and totals. The view answers onImportPressed through importSignal, and the model's
 * protoImport then runs onAddBase. _resultCode links the two phases, and the outcome goes back
 * through the model's exitWithError or exitWithNoError.
 */
package com.syladex.fc.importing.viewmodels

import app.util2.Logger
import kotlinx.coroutines.CoroutineScope

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.billing.VersionRestrictionsService
import com.syladex.fc.data.FileInformation
import com.syladex.fc.data.importer.LXFImporter
import com.syladex.fc.data.interfaces.IImporter
import com.syladex.fc.data.transfer.ImportInput
import com.syladex.fc.data_layer.repositories.DatabaseRepository
import com.syladex.fc.data_layer.repositories.LanguageRepository
import com.syladex.fc.domain.interfaces.StreamHelper
import com.syladex.fc.helpers.ImporterHelper
import com.syladex.fc.importing.auxiliary.ErrorInformation
import com.syladex.fc.importing.auxiliary.ImportMode
import com.syladex.fc.importing.auxiliary.ImportSrcType
import com.syladex.fc.importing.model.ImportModel
import com.syladex.fc.infrastructure.services.FileService
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.states.ActionState
import com.syladex.fc.mvp.states.ExtendedActionState
import com.syladex.fc.mvp.states.VisibleState

import z2.Language
import z2.LanguagePair
import z2.LanguagePairFactory
import z2.LanguagePosition
import z2.UserLanguagePair

import kotlinx.coroutines.launch

/**
 * Every state object below is bound to _scope, which comes from the parent coroutine scope passed
 * to the base ViewModel.
 */
class ProtoImportViewModel(
    importMode: ImportModel,
    languageRepository: LanguageRepository,
    databaseRepository: DatabaseRepository,
    versionRestrictionsService: VersionRestrictionsService,
    streamHelper: StreamHelper,
    fileService: FileService,
    log: Logger,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {

    /**
     * Сведения для обновления элементов управления.
     */
    data class ControlsInformation(
        val wholeDbImport: Boolean,
        val categoryNumber: Int,
        val wordNumber: Int,
        val languagePairNumber: Int,
        val userStatisticsNumber: Int
    )

    /**
     * Picks the import button label: IMPORTING for a content import, RESTORING when the whole
     * database is restored.
     */
    enum class ImportType {
        IMPORTING,
        RESTORING
    }

    private val _languageRepository = languageRepository
    private val _databaseRepository = databaseRepository
    private val _versionRestrictionsService = versionRestrictionsService
    private val _streamHelper = streamHelper
    private val _fileService = fileService
    private val _log = log
    private val _model = importMode
    /**
     * A single importer fills the categories in readFile and writes them in onAddBase; onAddBase
     * closes it in its finally block.
     */
    private val _importer: LXFImporter = LXFImporter(_streamHelper, _fileService)
    /**
     * Stays NONE until detectCategories stores the result of readFile; onAddBase does nothing
     * unless this is DONE, and onReset sets it back to NONE.
     */
    private var _resultCode: IImporter.Result = IImporter.Result.NONE

    val loadingProgressDialog = VisibleState(_scope)
    val importingProgressDialog = VisibleState(_scope)
    val restoringProgressDialog = VisibleState(_scope)
    val categories = ExtendedActionState<List<IBase>>(_scope)
    val update = ExtendedActionState<ControlsInformation>(_scope)
    val updateImportButtonName = ExtendedActionState<ImportType>(_scope)
    val importSignal = ExtendedActionState<Boolean>(_scope)
    val closeSignal = ActionState(_scope)
    val showDialogForReachingLanguagesLimit = ActionState(_scope)
    val showPurchaseDialog = ActionState(_scope)
    val dialogTitle = ExtendedActionState<ImportMode>(_scope)

    /**
     * Requires importInput to be ImportInput.LocalFile; any other input makes this cast, and
     * wholeDbImport below, throw ClassCastException.
     */
    private val fileInformation: FileInformation
        get() = (_model.importInput as ImportInput.LocalFile).fileInformation

    private val wholeDbImport: Boolean
    get() = (_model.importInput as ImportInput.LocalFile).wholeDbImport


    /**
     * Обеспечивает добавление импортируемых языков для последующего их сохранения в БД.
     * Каждая из языковых пар исключает явные дубликаты.
     */
    private fun addLanguages(firstLanguage: Language, secondLanguage: Language) {
        // A pair is added only if no stored pair matches the same two languages, so ten categories
        // in one language pair yield a single entry.
        if (_model.mLanguagePairs
                .find { it.matches(firstLanguage, secondLanguage) } == null){
            // Данная языковая пара не была добавлена ранее
            val pair = LanguagePairFactory.instance().create()
            pair.setLanguage(LanguagePosition.FIRST, firstLanguage)
            pair.setLanguage(LanguagePosition.SECOND, secondLanguage)
            _model.mLanguagePairs.add(pair)
        }
    }

    /**
     * Прочитать файл и обеспечить список категорий.
     */
    private fun detectCategories() {
        // Runs in _scope; the loading dialog is shown for the read and hidden in finally on every
        // path.
        _scope.launch {
            try {
                loadingProgressDialog.show()
                // readFile catches its own exceptions, so a failed read returns
                // FILE_WRONG_OR_CORRUPTED and ends in the else branch.
                _resultCode = readFile()
                if (_resultCode == IImporter.Result.DONE) {
                    // The pairs are detected before the totals are built, because
                    // languagePairNumber counts the pairs that detection leaves in mLanguagePairs.
                    val bases = _importer.categories
                    detectLanguagesFromBases(bases)
                    categories.act(_importer.categories)
                    update.act(
                        ControlsInformation(
                            wholeDbImport,
                            _importer.categories.count(),
                            getNumberOfWords(),
                            _model.mLanguagePairs.count(),
                            _importer.userStatistics.count()
                        )
                    )
                } else {
                    loadingProgressDialog.hide()
                    exitWithError()
                }
            } catch (ex: java.lang.Exception) {
                // Only reached by exceptions raised after reading, such as during language
                // detection or while publishing states.
                riseError(ex.message, ex)
            } finally {
                loadingProgressDialog.hide()
            }
        }
    }

    /**
     * Определение заголовка диалога
     */
    private fun detectDialogTitle(){
        (_model.importInput as? ImportInput.LocalFile)?.also { input ->
            val importMode =
                if (input.wholeDbImport)
                    // Restoring the whole database and importing a file get different dialog
                    // titles; input that is not a LocalFile publishes no title.
                    ImportMode.RESTORE_DATABASE
                else
                    ImportMode.IMPORT_FILE

            dialogTitle.act(importMode)
        }
    }

    /**
     * Распознавание пары языков импорта
     */
    private fun detectLanguagesFromBases(categories:List<IBase>){
        // Cleared first so that a repeated detection does not pile up pairs from an earlier read.
        _model.mLanguagePairs.clear()
        categories.forEach{
            val first=it.getLanguage(LanguagePosition.FIRST)
            val second=it.getLanguage(LanguagePosition.SECOND)
            addLanguages(first, second)
        }
    }

    /**
     * Завершить с ошибкой
     */
    private fun exitWithError() {
        _model.exitWithError.value = ErrorInformation(ImportSrcType.PROTO)
    }

    /**
     * Завершить с успехом
     */
    private fun exitWithOk() {
        _model.exitWithNoError.value = true
    }

    /**
     * Рассчитать общее количество слов
     * @return общее количество слов
     */
    private fun getNumberOfWords(): Int {
        // Adds up each category's totalWordsNumber, so categories with 10 and 25 words give 35.
        return _importer.categories.sumOf { it.totalWordsNumber }
    }

    /**
     * Проверка наличия существующих языковых пар
     */
    private fun allPairsAlreadyExist():Boolean{
        // true, если mLanguagePairs пуст или хотя бы одна из пар уже есть среди пользовательских
        return _model.mLanguagePairs.isEmpty() ||
                _model.mLanguagePairs.any { pair -> _databaseRepository.userLanguagePairs.count { it.matches(pair.firstLanguage, pair.secondLanguage) } > 0 }
    }

    /**
     * Runs when the model's protoImport signals. The inner catch routes exceptions to riseError,
     * and the outer finally closes the importer and hides the matching dialog, even when
     * importFile returns false.
     */
    internal fun onAddBase() {
        if (_resultCode == IImporter.Result.DONE) {
            try {
                try {
                    if (!wholeDbImport) {
                        importingProgressDialog.show()
                    } else {
                        restoringProgressDialog.show()
                    }
                    // On success, the first detected language pair is saved and importedCategories
                    // is replaced with every base now in entireDataBase, not only the ones just
                    // read.
                    if ( ImporterHelper.importFile(_importer, _model.entireDataBase, wholeDbImport)) {
                        saveLanguages()
                        _model.importedCategories.clear()
                        _model.importedCategories.addAll(_model.entireDataBase.bases)
                        exitWithOk()
                    } else {
                        exitWithError()
                    }
                } catch (ex: java.lang.Exception) {
                    riseError(ex.message, ex)
                }
            } finally {
                _importer.close()
                if (!wholeDbImport) {
                    importingProgressDialog.hide()
                } else {
                    restoringProgressDialog.hide()
                }
            }
        }
    }
    /**
     * Чтение содежимого файла в соответствующую коллекцию
     * возврвщает результат операции
     */
    private fun readFile(): IImporter.Result {
        try {
            // The target database is set before reading, so importDB or importContent reads into
            // the model's entireDataBase.
            _importer.setEntireDatabase(_model.entireDataBase)
            val result =
                if (wholeDbImport)
                    _importer.importDB(fileInformation)
                else
                    _importer.importContent(fileInformation)
            return result
        } catch (ex: Exception) {
            _log.error("readFile", ex)
        }
        // Reached only after a caught exception; non-DONE results returned by the importer go back
        // to the caller without reporting here.
        exitWithError()
        return IImporter.Result.FILE_WRONG_OR_CORRUPTED
    }

    /**
     * Сохранить языковую пару, если таковая существует
     */
    private fun saveLanguages() {
        // Only the first detected pair is saved, even when the file held categories in several
        // language pairs.
        val pair: LanguagePair? = _model.mLanguagePairs.firstOrNull()
        if (pair!=null) {
            val userPair = UserLanguagePair()
            userPair.setLanguages(pair.firstLanguage, pair.secondLanguage)
            _languageRepository.saveLanguagePair(userPair)
        }
    }

    fun onAskForPurchase(){
        showPurchaseDialog.act()
    }

    fun onCloseButtonPressed(){
        closeSignal.act()
    }

    fun onCreate(){
        init()
    }

    fun onDestroy(){
        reset()
    }

    fun onImportPressed(){
        // The limit dialog appears only if no new language can be added, the file brings at least
        // one pair with none already among the user's pairs, and this is not a whole-database
        // restore; otherwise the import is signalled.
        if (!_versionRestrictionsService.canAddNewLanguage() && !allPairsAlreadyExist()  && !wholeDbImport) {
            showDialogForReachingLanguagesLimit.act()
        }else{
            importSignal.act(true)
        }
    }

    override fun onInit() {
        // Links the model's protoImport action to onAddBase, so the write phase starts from the
        // model rather than straight from the button.
        subscribe(_model.protoImport, this::onAddBase)
    }

    /**
     * The label and title are set at once, while the categories arrive later from the coroutine
     * started by detectCategories.
     */
    fun onStart(){
        val type =
            if (!wholeDbImport)
                ImportType.IMPORTING
            else
                ImportType.RESTORING

        updateImportButtonName.act(type)
        detectDialogTitle()
        detectCategories()
    }

    fun onStop(){

    }

    override fun onReset() {
        // Clearing the result code makes a later onAddBase do nothing until a new read succeeds.
        _resultCode = IImporter.Result.NONE
    }

    /**
     * Обрабодчик исключительных ситуаций
     */
    fun riseError(errorText: String?, ex: java.lang.Exception) {
        _log.error("$errorText", ex)
        // The message may be null, since it comes from Exception.message; it goes into the error
        // information unchanged.
        _model.exitWithError.value = ErrorInformation(ImportSrcType.PROTO, errorText)
    }

}
