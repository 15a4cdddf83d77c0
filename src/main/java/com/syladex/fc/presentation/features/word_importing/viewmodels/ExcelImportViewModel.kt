/*
 * Imports word pairs from a local CSV, XLS or XLSX file, or from the first tab of a Google Sheet,
 * into the word database as a tree of categories. onStart restores the saved language pair, reads
 * the rows through an importer and publishes language choices and column previews. The screen then
 * maps sheet columns to each side through onUpdateFields and may change languages. When the model
 * fires excelImport, onAddBase queues the rows and loadCategories builds the tree: rows starting
 * with '#' open top categories, rows starting with '*' open nested subcategories, and other rows
 * become records. The categories are then saved, either at once or after a warning about skipped
 * rows, and the model is signalled.
 */
package com.syladex.fc.presentation.features.word_importing.viewmodels

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.data.models.ImportModel
import com.syladex.fc.data.repositories.DatabaseRepository
import com.syladex.fc.data.repositories.LanguageRepository
import com.syladex.fc.domain.config.remote.RemoteLinksConfig
import com.syladex.fc.domain.entities.files.ImportInput
import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.domain.enums.files.FileType
import com.syladex.fc.domain.interfaces.DocumentFileHelper
import com.syladex.fc.domain.interfaces.PathHelper
import com.syladex.fc.domain.interfaces.StreamHelper
import com.syladex.fc.domain.interfaces.SystemEnvironment
import com.syladex.fc.domain.interfaces.SystemIntegrationService
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.repositories.GoogleDriveRepository
import com.syladex.fc.domain.value_objects.input_infos.GetGoogleSheetCellsInputInfo
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.CSVImporter
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.GoogleSheetImporter
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.IImporter
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.XLSImporter
import com.syladex.fc.presentation.features.word_importing.auxiliary.ErrorInformation
import com.syladex.fc.presentation.features.word_importing.auxiliary.ImportSrcType
import com.syladex.fc.presentation.features.word_importing.auxiliary.LanguageDescription
import com.syladex.fc.presentation.features.word_importing.enums.ImportType
import com.syladex.fc.presentation.mediators.LanguageSelectionInfo
import com.syladex.fc.presentation.mediators.LanguageSelectionMediator
import com.syladex.fc.services.billing.VersionRestrictionsService
import app.grammar.Gender
import com.syladex.core.languages.LanguageType
import app.grammar.LanguagePair2
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import utils.LanguageUtils
import app.util2.ErrorDetails
import com.syladex.fc.domain.entities.UserInformation
import com.syladex.fc.domain.value_objects.infos.SpreadSheetInfo
import app.util2.Result
import app.util2.Logger
import app.util2.FailureResult
import app.util2.Success
import app.util2.isEmptyCollection
import app.util2.isEmptyString
import app.util2.isNotEmptyString
import java.util.LinkedList
import java.util.regex.Pattern

/**
 * ViewModel for importing words from Excel files and Google Sheets.
 */
class ExcelImportViewModel(
    importModel: ImportModel,
    databaseRepository: DatabaseRepository,
    versionRestrictionsService: VersionRestrictionsService,
    googleDriveRepository: GoogleDriveRepository,
    useCasesProvider: UseCasesProvider,
    log: Logger,
    languageRepository: LanguageRepository,
    pathHelper: PathHelper,
    documentFileHelper: DocumentFileHelper,
    streamHelper: StreamHelper,
    languageSelectionMediator: LanguageSelectionMediator,
    systemEnvironment: SystemEnvironment,
    systemIntegrationService: SystemIntegrationService?,
    remoteLinksConfig: RemoteLinksConfig,
    parentCoroutineScope: CoroutineScope,
) : ViewModel(parentCoroutineScope) {

    /**
     * Injected collaborators are held under underscored names; _systemNavigatorService may be
     * null, and then onFAQButtonPressed opens nothing.
     */
    private val _databaseRepository = databaseRepository
    private val _versionRestrictionsService = versionRestrictionsService
    private val _googleDriveRepository = googleDriveRepository
    private val _useCaseProvider = useCasesProvider
    private val _pathHelper = pathHelper
    private val _log = log
    private val _languageRepository = languageRepository
    private val _documentFileHelper = documentFileHelper
    private val _languageSelectionMediator = languageSelectionMediator
    private val _systemEnvironment = systemEnvironment
    private val _systemNavigatorService = systemIntegrationService
    private val _remoteLinksConfig = remoteLinksConfig

    private val _model = importModel
    private val _streamHelper = streamHelper
    /**
     * Column descriptions for each language side, filled by onUpdateFields from the screen.
     * getColumn, isHeader and isTopHeader read them with `!!`, so FIRST and SECOND must both be
     * set before onAddBase runs; otherwise the exception is caught there and reported through
     * riseError.
     */
    private var columns: MutableMap<LanguageSide, LanguageDescription> = LinkedHashMap()
    /**
     * Language chosen for each side. recoveryLanguages seeds it in onStart, onLanguageSelected
     * changes it, and it is read through _languagePair and _pairAlreadyExist.
     */
    private val currentLanguages: MutableMap<LanguageSide, LanguageType> = LinkedHashMap()
    /**
     * Title of the default category that collects rows appearing before any '#' row. It holds the
     * main part of the file name for local files and the drive file name for Google Sheets. When
     * it is null, createCategory falls back to "category".
     */
    private var defaultDatabaseName: String? = null
    /**
     * Queue of rows being turned into categories. Rows are pushed to the front, so the sheet's
     * first row sits at the end and peekLast/pollLast read rows in sheet order. Loaders consume
     * rows with pollLast, while detectLineType only peeks.
     */
    private val content: LinkedList<List<String>> = LinkedList()
    /**
     * Importer chosen by readFileContent; its rows and column names feed getContent,
     * getContentColumn and getNumberOfContentColumns. It is null before loading, after onReset,
     * and when a local file type has no importer.
     */
    private var contentImporter: IImporter? = null
    /**
     * Number of record rows that createRecord skipped because a word cell was empty.
     * loadCategories resets it, and onAddBase compares it with a tenth of the row count.
     */
    private var numberOfEmptyRows: Int = 0
    /**
     * Side whose language is being picked. onLanguagePressed sets it, and onLanguageSelected
     * ignores selections while it is null.
     */
    private var _selectingLanguageIndex: LanguageSide? = null

    /**
     * Preview of one sheet column: its first non-blank cell, or the column name, plus whether that
     * value was found below the first row.
     */
    data class ColumnInfo(val line: String, val dimmed: Boolean)
    /**
     * Payload of updateControls: the languages held in the database and one preview for each
     * content column.
     */
    data class ControlsInformation(
        val languages: List<LanguageType>,
        val contentColumns: List<ColumnInfo>,
    )

    /**
     * Kind of the next queued row, as decided by detectLineType: '#' marks a top folder, leading
     * '*' marks a sub-folder whose level is the asterisk count, and anything else is a record.
     */
    sealed class LineType {
        data object TopFolderHeader : LineType()
        data class SubFolderHeader(val level: Int) : LineType()
        data object Record : LineType()
    }

    /**
     * Screen-facing states on the view model's scope. The loading and importing dialogs bracket
     * onStart, onAddBase and onWarningDialogFinished, and the handlers below fire the action
     * states for the screen to react to.
     */
    val loadingProgressDialog: VisibleState = VisibleState(scope)
    val importingProgressDialog: VisibleState = VisibleState(scope)
    val updateControls = ExtendedActionState<ControlsInformation>(scope)
    val updateLanguagePair = ExtendedActionState<Map<LanguageSide, LanguageType>>(scope)
    val warningDialog: VisibleState = VisibleState(scope)
    val importSignal = ExtendedActionState<Boolean>(scope)
    val closeSignal = ActionState(scope)
    val selectLanguageDialog = ActionState(scope)

    val showDialogForReachingLanguagesLimit = ActionState(scope)
    val showPurchaseDialog = ActionState(scope)
    val showEmptyFileDialog = ActionState(scope)

    /**
     * Rows read by the current importer, with trailing empty rows removed.
     */
    private fun getContent(): List<List<String>> {
        // The trim removes trailing rows whose cells are all empty from the returned list, so
        // onStart's empty-file check and onAddBase never see a blank tail. Without an importer the
        // result is an empty list.
        val importedContent = contentImporter?.content
        if (importedContent != null) {
            trimLastEmptyContentElements(importedContent)
            return importedContent
        }
        return emptyList()
    }

    /**
     * Worked out from the model's import input on each read: a local file gives EXCEL and a Google
     * Drive input gives GOOGLE_SHEET.
     */
    private val _importType: ImportType
        get() = when (_model.importInput) {
            is ImportInput.LocalFile -> ImportType.EXCEL
            is ImportInput.GoogleDrive -> ImportType.GOOGLE_SHEET
        }

    override fun onInit() {
        // Importing starts only when the model's excelImport fires; a language picked through the
        // shared mediator is routed to onLanguageSelected.
        subscribe(_model.excelImport) { onAddBase() }
        subscribe(_languageSelectionMediator.onLanguageSelection) { info: LanguageSelectionInfo ->
            onLanguageSelected(info.language)
        }
    }

    override fun onReset() {
        // Drops the categories, default title and importer left from a previous run, so a new file
        // starts clean.
        clearTopCategories()
        defaultDatabaseName = null

        contentImporter = null
    }

    fun onCreate() {
        init()
    }

    fun onStart() {
        // Runs in the view model's scope. Languages are restored before reading, so the pair
        // published by updateControls is the saved one. A successful read with no rows shows the
        // empty-file dialog instead of the controls.
        scope.launch {
            try {
                loadingProgressDialog.show()

                recoveryLanguages()
                val result = readFileContent()
                if (result is Success) {
                    if (getContent().isEmpty()) {
                        showEmptyFileDialog.act()
                    } else {
                        updateControls()
                    }
                }
                if (result is FailureResult) {
                    // A read failure ends the import with the failure's message, and any exception
                    // is logged and ends it without a message. The finally block always hides the
                    // loading dialog.
                    exitWithError(result.error.message)
                }
            } catch (e: Exception) {
                _log.exception("ExcelImportViewModel::onStart", e)
                exitWithError()
            } finally {
                loadingProgressDialog.hide()
            }
        }
    }

    fun onDestroy() {
        reset()
    }

    /**
     * Called by the screen when the user maps sheet columns to a side; it stores the description
     * that getColumn and the header checks read.
     */
    fun onUpdateFields(index: LanguageSide, description: LanguageDescription) {
        columns[index] = description
    }

    /**
     * Maps a language to its side through the normalized pair with getSlotOf, then returns that
     * side's column description. It throws if onUpdateFields has not set that side.
     */
    private fun getColumn(language: LanguageType): LanguageDescription {
        val index = _languagePair.getSlotOf(language)
        return columns[index]!!
    }

    /**
     * Removes every run of '[' or ']' from a transcription: "[[ab]]" becomes "ab" and "a[b]c"
     * becomes "abc". An empty input gives "".
     */
    private fun normalizedBracketsForTranscription(transc: String): String {
        if (transc.isEmptyString()) {
            return ""
        }
        val tmp1 = mLeftBracketPattern.matcher(transc).replaceAll("")
        val tmp2 = mRightBracketPattern.matcher(tmp1).replaceAll("")
        return tmp2
    }

    /**
     * Builds one record from a row, using the column positions of the pair's two original
     * languages. When either word cell is empty it counts the row in numberOfEmptyRows and returns
     * null. Gender and sample cells are optional, and the transcription comes from transcId with
     * its brackets removed.
     */
    private fun createRecord(line: List<String>): IRecord? {
        val firstColumn = getColumn(_languagePair.firstOriginalLanguage)
        val secondColumn = getColumn(_languagePair.secondOriginalLanguage)
        val factory: Factory = Factory.getFactory()
        val result: IRecord = factory.createRecord()

        val firstWord = getCellValue(line, firstColumn.wordId)
        val firstTranslation = normalizedBracketsForTranscription(
            getCellValue(line, firstColumn.transcId),
        )
        val firstGender = convertStringToGender(getCellValue(line, firstColumn.genderId))
        val firstSample = getCellValue(line, firstColumn.sampleId)

        val secondWord = getCellValue(line, secondColumn.wordId)
        val secondTranslation = normalizedBracketsForTranscription(
            getCellValue(line, secondColumn.transcId),
        )
        val secondGender = convertStringToGender(getCellValue(line, secondColumn.genderId))
        val secondSample = getCellValue(line, secondColumn.sampleId)

        if (firstWord.isEmptyString() || secondWord.isEmptyString()) {
            numberOfEmptyRows++
        }

        if (firstWord.isEmptyString() || secondWord.isEmptyString()) {
            return null
        }

        // The first original language's word goes on side FIRST and the second's on side SECOND.
        // Genders are set only when the parsed set is not empty.
        val enWord: IWord = factory.createWord(firstWord, firstTranslation, "", firstSample)
        val ruWord: IWord = factory.createWord(secondWord, secondTranslation, "", secondSample)
        if (!firstGender.isEmptyCollection()) {
            enWord.setGenders(firstGender)
        }
        if (!secondGender.isEmptyCollection()) {
            ruWord.setGenders(secondGender)
        }

        result.setWord(LanguageSide.FIRST, enWord)
        result.setWord(LanguageSide.SECOND, ruWord)
        return result
    }

    /**
     * Title of a header row in one language: that language's word cell is trimmed of spaces and
     * control characters, every '#' and '*' is removed, and the result is trimmed again. For
     * example, "  ## Animals *" gives "Animals".
     */
    private fun getHeader(line: List<String>, language: LanguageType): String {
        val column: String = getCellValue(line, getColumn(language).wordId)
        if (column.isEmptyString()) {
            return ""
        }
        return column
            .trim { it <= ' ' }
            .replace("#", "")
            .replace("*", "")
            .trim { it <= ' ' }
    }

    /**
     * Returns a row's sub-folder level, or null. The first word column is checked first, and if it
     * starts with '*' its asterisk count is returned, so "**Verbs" gives 2. Otherwise the second
     * word column is checked the same way.
     */
    private fun isHeader(line: List<String>): Int? {
        // Check first word column
        val wordStrFirst: String = getCellValue(line, columns[LanguageSide.FIRST]!!.wordId)
        val wordStrSecond: String = getCellValue(line, columns[LanguageSide.SECOND]!!.wordId)

        if (!wordStrFirst.isEmptyString()) {
            val trimmedFirst = wordStrFirst.trim { it <= ' ' }
            // Check if line starts with * (header indicator)
            if (trimmedFirst.startsWith("*")) {
                // Count leading * to determine header level
                val headerLevel = detectHeaderLevel(trimmedFirst)
                if (headerLevel > 0) {
                    return headerLevel
                }
            }
        }

        // Check second word column
        if (!wordStrSecond.isEmptyString()) {
            val trimmedSecond = wordStrSecond.trim { it <= ' ' }
            // Check if line starts with * (header indicator)
            if (trimmedSecond.startsWith("*")) {
                // Count leading * to determine header level
                val headerLevel = detectHeaderLevel(trimmedSecond)
                if (headerLevel > 0) {
                    return headerLevel
                }
                return null
            }
        }

        return null
    }

    /**
     * True when either word column starts with '#' after trimming. detectLineType runs this check
     * before isHeader, so a row with '#' in one column and '*' in the other counts as a top
     * header.
     */
    private fun isTopHeader(line: List<String>): Boolean {
        // Check first word column for # marker
        val wordStrFirst: String = getCellValue(line, columns[LanguageSide.FIRST]!!.wordId)
        val wordStrSecond: String = getCellValue(line, columns[LanguageSide.SECOND]!!.wordId)

        if (!wordStrFirst.isEmptyString()) {
            val trimmedFirst = wordStrFirst.trim { it <= ' ' }
            // Check if line starts with # (top-level header indicator)
            if (trimmedFirst.startsWith("#")) {
                return true
            }
        }

        // Check second word column for # marker
        if (!wordStrSecond.isEmptyString()) {
            val trimmedSecond = wordStrSecond.trim { it <= ' ' }
            // Check if line starts with # (top-level header indicator)
            if (trimmedSecond.startsWith("#")) {
                return true
            }
            return false
        }

        return false
    }

    /**
     * Detects the level of a sub-folder header by counting leading asterisks.
     * *First → level 1, **First → level 2, ***First → level 3, etc.
     */
    private fun detectHeaderLevel(line: String): Int {
        // Counting stops at the first character that is not '*': "*a*b" gives 1, and text without
        // a leading '*' gives 0.
        val trimmed = line.trim { it <= ' ' }
        var level = 0
        for (c in trimmed) {
            if (c == '*') {
                level++
            } else {
                break
            }
        }
        return level
    }

    /**
     * Classifies the next queued row without removing it; the result is null only when the queue
     * is empty.
     */
    private fun detectLineType(): LineType? {
        val line = content.peekLast() ?: return null

        // Check for top-level header (marked with #)
        if (isTopHeader(line)) {
            return LineType.TopFolderHeader
        }

        // Check for sub-folder header (marked with *)
        val safeLevel = isHeader(line)
        if (safeLevel != null) {
            // It is sub-folder header
            return LineType.SubFolderHeader(safeLevel)
        }

        // It is a record
        return LineType.Record
    }

    /**
     * Removes the next row and turns it into a record. It returns null for an empty queue or when
     * a word cell is empty.
     */
    private fun loadRecord(): IRecord? {
        val line = content.pollLast()
        return if (line != null) createRecord(line) else null
    }

    /**
     * Takes the header row at the queue end as a new subcategory, then consumes rows until it
     * meets a '#' row or a '*' row whose level is not above parentLevel; that row stays queued for
     * the caller. Example with rows "*A", "**B", "**C", "w": A is loaded with level 1, and B (2 >
     * 1) recurses with level 2. C (2 is not above 2) ends B, then back in A, C (2 > 1) becomes A's
     * second child and takes "w".
     */
    private fun loadSubCategory(parentLevel: Int): Result {
        // Create subcategory from header line
        val createResult = createSubCategory()
        if (createResult !is Success) {
            return createResult
        }
        val subCategory = createResult.value as IBase

        // Load children until we find a header of same or lower level, or top header
        while (!content.isEmpty()) {
            val lineType = detectLineType()

            // A '#' row is left queued, so the enclosing loops unwind and loadCategories starts a
            // new top category with it.
            when (lineType) {
                is LineType.TopFolderHeader -> {
                    // Stop and return
                    return Success(subCategory)
                }
                is LineType.SubFolderHeader -> {
                    if (lineType.level > parentLevel) {
                        // It is a child sub-folder, recursively load it
                        val childResult = loadSubCategory(parentLevel + 1)
                        // A failing child aborts the whole load. A successful child is attached,
                        // and the loop continues with the row that stopped the child.
                        when (childResult) {
                            is FailureResult -> return childResult
                            is Success -> subCategory.addSubCategory(childResult.value as IBase)
                        }
                    } else {
                        // Same or lower level, stop and return
                        return Success(subCategory)
                    }
                }
                is LineType.Record -> {
                    val record = loadRecord()
                    if (record != null) {
                        subCategory.addRecord(record)
                    }
                }
                null -> {}
            }
        }
        return Success(subCategory)
    }

    /**
     * Takes the '#' row at the queue end as a new top category and collects records and sub-folder
     * trees beneath it. A sub-folder here starts with its own asterisk count as parentLevel, so a
     * "**X" row directly under a top header is compared against 2.
     */
    private fun loadTopCategory(): Result {
        val createTopCategoryResult = createTopCategory()
        if (createTopCategoryResult !is Success) { return createTopCategoryResult }
        val topCategory = createTopCategoryResult.value as IBase

        while (!content.isEmpty()) {
            when (val lineType = detectLineType()) {
                // The next '#' row ends this category and stays queued for loadCategories.
                LineType.TopFolderHeader -> {
                    // Next top-level header found, stop here
                    return Success(topCategory)
                }
                is LineType.SubFolderHeader -> {
                    // Load this sub-category and its children
                    val subCategoryResult = loadSubCategory(lineType.level)
                    when (subCategoryResult) {
                        is Success -> topCategory.addSubCategory(subCategoryResult.value as IBase)
                        is FailureResult -> { return FailureResult(subCategoryResult.error) }
                    }
                }
                LineType.Record -> {
                    val record = loadRecord()
                    if (record != null) {
                        topCategory.addRecord(record)
                    }
                }
                null -> {}
            }
        }
        return Success(topCategory)
    }

    /**
     * Builds the whole tree from the queue and returns the topCategories list itself. Rows before
     * the first '#' row go into the default category from getLastTopCategory. After that,
     * loadTopCategory consumes everything up to each following '#' row, so this loop then sees
     * only top headers. Resetting the skipped-row counter makes the onAddBase threshold count this
     * pass only.
     */
    private fun loadCategories(): Result {
        clearTopCategories()

        numberOfEmptyRows = 0
        while (!content.isEmpty()) {
            when (val lineType = detectLineType()) {
                LineType.TopFolderHeader -> {
                    // Load new top-level category
                    val createResult = loadTopCategory()
                    when (createResult) {
                        is Success -> addTopCategory(createResult.value as IBase)
                        is FailureResult -> { return FailureResult(createResult.error) }
                    }
                }
                is LineType.SubFolderHeader -> {
                    // Sub-folder without parent top-level category
                    // Use last top-level category or create default
                    val lastTopCategoryResult = getLastTopCategory()
                    // A '*' row before any '#' row gets its tree under the default category,
                    // measured against its own asterisk count.
                    when (lastTopCategoryResult) {
                        is Success -> {
                            val topCategory = lastTopCategoryResult.value as IBase
                            val subCategoryResult = loadSubCategory(lineType.level)
                            when (subCategoryResult) {
                                is Success -> topCategory.addSubCategory(subCategoryResult.value as IBase)
                                is FailureResult -> { return FailureResult(subCategoryResult.error) }
                            }
                        }
                        is FailureResult -> { return FailureResult(lastTopCategoryResult.error) }
                    }
                }
                LineType.Record -> {
                    // Add record to last top-level category (or create default)
                    val lastTopCategoryResult = getLastTopCategory()
                    when (lastTopCategoryResult) {
                        is Success -> {
                            val topCategory = lastTopCategoryResult.value as IBase
                            val record = loadRecord()
                            if (record != null) {
                                topCategory.addRecord(record)
                            }
                        }
                        is FailureResult -> { return FailureResult(lastTopCategoryResult.error) }
                    }
                }
                null -> {}
            }
        }

        return Success(topCategories)
    }

    /**
     * LanguageType.NONE is ignored. After the choice is stored, the whole map is republished so
     * the screen redraws both sides.
     */
    private fun onLanguageSelected(language: LanguageType) {
        if (language != LanguageType.NONE) {
            val languageIndex: LanguageSide = _selectingLanguageIndex ?: return
            val anotherLanguage: LanguageType? = currentLanguages[languageIndex.getType(true)]
            if (anotherLanguage != null && anotherLanguage.id == language.id) {
                // Picking the language already chosen on the other side stores LanguageType.EXPL
                // here, so the two sides never hold the same language id.
                currentLanguages[languageIndex] = LanguageType.EXPL
            } else {
                currentLanguages[languageIndex] = language
            }

            updateLanguagePair.act(currentLanguages)
        }
    }

    /**
     * Attaches each loaded category to the model's whole database and saves it, then stores the
     * language pair through saveLanguages. Called from onAddBase directly, or from
     * onWarningDialogFinished after the warning.
     */
    private fun performImport() {
        val entireDataBase = _model.entireDataBase.entireDataBase
        _model.importedCategories.forEach { record ->
            entireDataBase.addBase(record)
            record.save()
        }
        saveLanguages()
    }

    /**
     * Runs when the model fires excelImport. The rows are copied into the queue as mutable lists,
     * and the loaded categories replace any earlier batch in the model's importedCategories. A
     * load failure is logged and ends the import with an error, and a thrown exception goes to
     * riseError.
     */
    private fun onAddBase() {
        try {
            importingProgressDialog.show()
            _model.importedCategories.clear()
            content.clear()
            getContent().forEach { line -> content.push(line.toMutableList()) }
            // The row count includes header rows. With 25 rows the limit is 25 / 10 = 2 by integer
            // division, so 3 skipped rows show the warning while 2 are imported directly.
            val initialLinesCount = content.size
            var result = loadCategories()
            when (result) {
                is Success -> _model.importedCategories.addAll(result.value as List<IBase>)
                is FailureResult -> {
                    _log.error("ExcelImportViewModel::onAddBase ${result.error}", Exception())
                    exitWithError(result.error.message)
                    return
                }
            }

            val invalidLines = numberOfEmptyRows
            if (invalidLines > 0 && invalidLines > initialLinesCount / 10) {
                // importedCategories stays filled, so onWarningDialogFinished can import it
                // without loading again; the finally block still hides the progress dialog.
                warningDialog.show()
            } else {
                performImport()
                importingProgressDialog.hide()

                exitWithOk()
            }
        } catch (e: Exception) {
            riseError(e.message, e)
        } finally {
            importingProgressDialog.hide()
        }
    }

    /**
     * Public error path: logs the text with the exception, then signals the model's error exit
     * with source EXCEL and that text.
     */
    fun riseError(errorText: String?, ex: Exception) {
        _log.exception("$errorText", ex)
        _model.exitWithError.value = ErrorInformation(ImportSrcType.EXCEL, errorText)
    }

    /**
     * Signals the model's error exit with source EXCEL without logging; the message is null unless
     * one is passed.
     */
    private fun exitWithError(errorText: String? = null) {
        _model.exitWithError.value = ErrorInformation(ImportSrcType.EXCEL, errorText)
    }

    /**
     * Tells the model the import finished without error.
     */
    private fun exitWithOk() {
        _model.exitWithNoError.value = true
    }

    /**
     * Rebuilt from currentLanguages on every read, then normalized. Callers take
     * firstOriginalLanguage and secondOriginalLanguage from it, and getColumn maps each back to a
     * side through getSlotOf.
     */
    private val _languagePair: LanguagePair2 get() {
        val result = LanguagePair2()
        result.setLanguages(
            currentLanguages[LanguageSide.FIRST],
            currentLanguages[LanguageSide.SECOND],
        )

        return result.normalized()
    }

    /**
     * Seeds both sides from the repository's saved pair, converting each language through its id.
     */
    private fun recoveryLanguages() {
        val mainLanguages = _languageRepository.getLanguagePair()
        currentLanguages[LanguageSide.FIRST] = LanguageType.fromId((mainLanguages.first).id)
        currentLanguages[LanguageSide.SECOND] = LanguageType.fromId((mainLanguages.second).id)
    }

    /**
     * Saves only when the stored pair does not already contain both chosen languages, so an
     * unchanged pair is not written again.
     */
    private fun saveLanguages() {
        if (!_languageRepository.getLanguagePair().containsBoth(
                _languagePair.firstOriginalLanguage,
                _languagePair.secondOriginalLanguage,
            )
        ) {
            _languageRepository.saveLanguagePair(_languagePair)
        }
    }

    /**
     * Dispatches on the import input. Both readers report every failure as a
     * FILE_WRONG_OR_CORRUPTED result, with a message where they build one.
     */
    private suspend fun readFileContent(): Result {
        return when (_importType) {
            ImportType.EXCEL -> readLocalFileContent()
            ImportType.GOOGLE_SHEET -> readGoogleSheetContext()
            else -> IImporter.Result.FILE_WRONG_OR_CORRUPTED.toLexiResult()
        }
    }

    /**
     * Needs a non-empty sheet id, a signed-in account with Google Sheets access and a non-empty
     * email; it then reads the spreadsheet info and the cells of the first tab only. An empty tab
     * or a failed call becomes FILE_WRONG_OR_CORRUPTED, logged with its message where one is
     * built.
     */
    private suspend fun readGoogleSheetContext(): Result {
        if (_googleDrive.googleSheetId.length <= 0) {
            return IImporter.Result.FILE_WRONG_OR_CORRUPTED.toLexiResult()
        }

        // check is user have signed in account
        val signedAccountResult = _googleDriveRepository.getSignedAccount(GoogleDriveAccessType.GoogleSheet)
        if (signedAccountResult !is Success) {
            return IImporter.Result.FILE_WRONG_OR_CORRUPTED.toLexiResult()
        }

        val userInfo = signedAccountResult.value as UserInformation
        if (!userInfo.isEmailNotEmpty()) {
            return IImporter.Result.FILE_WRONG_OR_CORRUPTED.toLexiResult()
        }

        // Get Google Sheet Info
        val sheetInfoResult = _useCaseProvider.googleDrive.getGoogleSheetInfo
            .execute(_googleDrive.googleSheetId)
        if (sheetInfoResult is Success) {
            val sheetInfo = sheetInfoResult.value as SpreadSheetInfo
            if (sheetInfo.tabs.isEmpty()) {
                return IImporter.Result.FILE_WRONG_OR_CORRUPTED.toLexiResult()
            }

            // read data from first tab
            val firstTab = sheetInfo.tabs[0]

            // Get cells from first tab
            val tabContentResult = _useCaseProvider.googleDrive.getGoogleSheetCells
                .execute(GetGoogleSheetCellsInputInfo(_googleDrive.googleSheetId, firstTab))
            if (tabContentResult is Success) {
                val tabContent = tabContentResult.value as List<List<Any>>
                if (tabContent.isEmpty()) {
                    _log.error("Sheet Tab is empty", Exception("Sheet Tab is empty"))
                    return IImporter.Result.FILE_WRONG_OR_CORRUPTED.toLexiResult(
                        "Sheet Tab is empty",
                    )
                }

                // The raw cell grid goes to GoogleSheetImporter and its result is converted. The
                // drive file name becomes the default category title.
                contentImporter = GoogleSheetImporter()
                defaultDatabaseName = _googleDrive.fileName

                val result = (contentImporter?.importContent(tabContent)
                    ?: IImporter.Result.FILE_WRONG_OR_CORRUPTED)

                return result.toLexiResult()
            }
            if (tabContentResult is FailureResult) {
                val message = "No tabs found in spreadsheet: ${tabContentResult.error.message}"
                _log.error(message, Exception(message))
                return IImporter.Result.FILE_WRONG_OR_CORRUPTED.toLexiResult(message)
            }
        }
        if (sheetInfoResult is FailureResult) {
            val message = "Cannot get spreadsheet information: ${sheetInfoResult.error.message}"
            _log.error(message, Exception(message))
            return IImporter.Result.FILE_WRONG_OR_CORRUPTED.toLexiResult(message)
        }

        return IImporter.Result.FILE_WRONG_OR_CORRUPTED.toLexiResult()
    }

    /**
     * Preview for the 0-based column id: scans rows from the top for the first cell that is
     * non-blank after trimming. If rows 0 to 2 are blank in that column and row 3 holds " cat ",
     * the result is ("cat", true); a hit in row 0 is not dimmed. With no hit, the importer's
     * column name is used, and without an importer the result is ("", false).
     */
    private fun getContentColumn(id: Int): ColumnInfo {
        var lineData = ""
        var dimmed = false
        val importer = contentImporter
        if (importer != null) {
            val columnNames = importer.nameColumns

            val contentData = importer.content
            val rowsCount = contentData.size
            for (i in 0 until rowsCount) {
                val row = contentData[i]
                if (row.size > id && row[id] != null) {
                    val str = row[id].trim { it <= ' ' }
                    if (str.length == 0) {
                        continue
                    }

                    if (i > 0) {
                        dimmed = true
                    }

                    lineData = str
                    break
                }
            }

            if (lineData.isEmptyString() && columnNames != null) {
                lineData = columnNames[id]
            }
        }

        return ColumnInfo(lineData, dimmed)
    }

    /**
     * The column count comes from the importer's column names, not from row widths; it is 0
     * without an importer.
     */
    private fun getNumberOfContentColumns(): Int {
        return contentImporter?.nameColumns?.size ?: 0
    }

    /**
     * Returns the latest top category. When none exists yet, it first creates a default one titled
     * defaultDatabaseName in both languages, and a failed creation is returned as a failure.
     */
    private fun getLastTopCategory(): Result {
        if (topCategories.isEmpty()) {
            val createTopCategoryResult = createCategory(defaultDatabaseName, defaultDatabaseName)
            if (createTopCategoryResult is Success) {
                topCategories.add(createTopCategoryResult.value as IBase)
            }
            if (createTopCategoryResult is FailureResult) {
                return FailureResult(createTopCategoryResult.error)
            }
        }

        return Success(topCategories.last())
    }

    /**
     * Consumes the '#' row and titles the category in each original language through getHeader. It
     * fails only when the queue is empty.
     */
    private fun createTopCategory(): Result {
        val line = content.pollLast()
        val safeCols: List<String> = line?.toList() ?: return FailureResult(ErrorDetails("ExcelImportViewModel::createTopCategory Cannot read Excel file line"))

        val enTitle = getHeader(safeCols, _languagePair.firstOriginalLanguage)
        val ruTitle = getHeader(safeCols, _languagePair.secondOriginalLanguage)
        return createCategory(enTitle, ruTitle)
    }

    /**
     * Works like createTopCategory for a '*' row. The asterisk level is not passed on; only the
     * nesting built by loadSubCategory reflects it.
     */
    private fun createSubCategory(): Result {
        val line = content.pollLast()
        val safeCols: List<String> = line?.toList() ?: return FailureResult(ErrorDetails("ExcelImportViewModel::createSubCategory Cannot read Excel file line"))

        val enTitle = getHeader(safeCols, _languagePair.firstOriginalLanguage)
        val ruTitle = getHeader(safeCols, _languagePair.secondOriginalLanguage)
        return createCategory(enTitle, ruTitle)
    }

    /**
     * A null title becomes "category". When one title is empty and the other is not, the non-empty
     * one is used for both, so ("", "Animals") gives ("Animals", "Animals"). The titles are keyed
     * by the pair's original languages for the repository.
     */
    private fun createCategory(enTitle: String?, ruTitle: String?): Result {
        var firstTitle = enTitle ?: "category"
        var secondTitle = ruTitle ?: "category"
        if (enTitle.isEmptyString() && ruTitle.isNotEmptyString()) {
            firstTitle = if (ruTitle == null) "category" else ruTitle
        } else if (ruTitle.isEmptyString() && enTitle.isNotEmptyString()) {
            secondTitle = if (enTitle == null) "category" else enTitle
        }
        val titles = mapOf(
            Pair(_languagePair.firstOriginalLanguage, firstTitle),
            Pair(_languagePair.secondOriginalLanguage, secondTitle),
        )

        return _databaseRepository.createCategory(titles)
    }

    /**
     * Top-level categories collected while loading the imported content.
     */
    private val topCategories: MutableList<IBase> = ArrayList()

    private fun clearTopCategories() {
        topCategories.clear()
    }

    private fun addTopCategory(topCategory: IBase) {
        topCategories.add(topCategory)
    }

    /**
     * These patterns match runs of one or more '[' or ']' for normalizedBracketsForTranscription.
     */
    @Suppress("ktlint:standard:property-naming")
    private val mLeftBracketPattern: Pattern = Pattern.compile("\\[+")

    @Suppress("ktlint:standard:property-naming")
    private val mRightBracketPattern: Pattern = Pattern.compile("\\]+")

    /**
     * This cast holds only for local-file imports and throws for a Google Drive input; it is read
     * only on the EXCEL path.
     */
    private val _localFile: ImportInput.LocalFile
        get() = _model.importInput as ImportInput.LocalFile

    /**
     * This cast holds only for Google Drive imports and throws for a local file; it is read only
     * on the GOOGLE_SHEET path.
     */
    private val _googleDrive: ImportInput.GoogleDrive
        get() = _model.importInput as ImportInput.GoogleDrive

    /**
     * The uri must exist for either the document-file helper or the path helper. The importer is
     * picked by file type: CSV uses CSVImporter, while Google spreadsheet, XLS and XLSX use
     * XLSImporter. Any other type leaves contentImporter null and gives FILE_WRONG_OR_CORRUPTED.
     */
    private fun readLocalFileContent(): Result {
        defaultDatabaseName = null
        val obj = _localFile
        val fileExistInDocument = _documentFileHelper.isFileExist(obj.fileInformation.uri)
        val fileExistInPath = _pathHelper.isFileExist(obj.fileInformation.uri)
        if (!fileExistInDocument && !fileExistInPath) {
            val status = "Cannot read local file uri = ${obj.fileInformation.uri}, obj = ${obj.fileInformation}"
            _log.error(status, Exception(status))
            return IImporter.Result.FILE_WRONG_OR_CORRUPTED.toLexiResult(status)
        }
        val fileInformation = obj.fileInformation
        val invariantFileName = fileInformation.fileType

        defaultDatabaseName = obj.fileInformation.getFileNameMainPart()

        contentImporter = null
        when (invariantFileName) {
            FileType.CSV -> contentImporter = CSVImporter(_streamHelper)
            FileType.GOOGLE_SPREAD_SHEET, FileType.XLS, FileType.XLSX -> contentImporter = XLSImporter(_streamHelper)
            else -> {}
        }

        return (contentImporter?.importContent(obj.fileInformation)
            ?: IImporter.Result.FILE_WRONG_OR_CORRUPTED).toLexiResult()
    }

    /**
     * Column positions are 1-based, and 0 means no column is assigned. Position 2 reads
     * columns[1], while 0, or a position past the row such as 4 on a 3-cell row, gives "".
     */
    private fun getCellValue(columns: List<String>, position: Int): String {
        if (position == 0 || position - 1 >= columns.size) {
            return ""
        }
        return columns[position - 1]
    }

    /**
     * Remembers the side and opens the language picker; the choice comes back through the mediator
     * to onLanguageSelected.
     */
    fun onLanguagePressed(index: LanguageSide) {
        _selectingLanguageIndex = index
        selectLanguageDialog.act()
    }

    fun onAskForPurchase() {
        showPurchaseDialog.act()
    }

    /**
     * When the version restrictions forbid adding a language, importing goes ahead only for a pair
     * the user already has; otherwise the limit dialog is shown.
     */
    fun onImportPressed() {
        val onlyEnglish = !_versionRestrictionsService.canAddNewLanguage()
        if (onlyEnglish && !_pairAlreadyExist) {
            showDialogForReachingLanguagesLimit.act()
        } else {
            importSignal.act(true)
        }
    }

    /**
     * True when any of the user's language pairs contains both currently chosen languages.
     */
    private val _pairAlreadyExist: Boolean get() {
        val firstLanguage = currentLanguages[LanguageSide.FIRST]
        val secondLanguage = currentLanguages[LanguageSide.SECOND]

        val userLanguagePairs = _databaseRepository.getUserLanguagePairs()
        return userLanguagePairs
            .any { p -> p.containsBoth(firstLanguage, secondLanguage) }
    }

    /**
     * Collects the database's languages by index and builds a preview for each importer column,
     * dropping trailing columns with empty previews. It then publishes the language pair before
     * the controls.
     */
    private fun updateControls() {
        val languages = ArrayList<LanguageType>()
        val contentColumns = ArrayList<ColumnInfo>()

        val languagesCount = _model.entireDataBase.languages.size()
        for (i in 0 until languagesCount) {
            val lang = _model.entireDataBase.languages.valueAt(i)
            languages.add(lang)
        }
        val contentColumnsCount = getNumberOfContentColumns()
        for (i in 0 until contentColumnsCount) {
            contentColumns.add(getContentColumn(i))
        }
        contentColumns.trimLastEmptyElements()

        updateLanguagePair.act(currentLanguages)
        updateControls.act(ControlsInformation(languages, contentColumns))
    }

    /**
     * Both the close button and the empty-file dialog end by firing closeSignal.
     */
    fun onCloseButtonPressed() {
        closeSignal.act()
    }

    fun onEmptyFileOkPressed() {
        closeSignal.act()
    }

    fun onWarningDialogFinished() {
        try {
            importingProgressDialog.show()
            // Imports the categories already loaded by onAddBase. An exception here is logged
            // and an error exit is signalled.
            performImport()
            importingProgressDialog.hide()

            exitWithOk()
        } catch (e: Exception) {
            _log.exception("onWarningDialogFinished", e)
            exitWithError(e.message)
        } finally {
            importingProgressDialog.hide()
        }
    }

    /**
     * Parses a gender cell into an insertion-ordered set. An empty cell gives an empty set, which
     * createRecord does not apply.
     */
    private fun convertStringToGender(str: String): Set<Gender> {
        val result = LinkedHashSet<Gender>()
        if (!str.isEmptyString()) {
            Gender.parseInto(result, str, true)
        }
        return result
    }

    /**
     * Removes trailing previews with empty text so no blank columns show at the end; empty
     * previews between filled ones are kept.
     */
    private fun MutableList<ColumnInfo>.trimLastEmptyElements() {
        while (this.isNotEmpty() && this.last().line.isEmpty()) {
            this.removeAt(this.size - 1)
        }
    }

    /**
     * A row counts as empty when it is null, has no cells, or every cell fails isNotEmptyString.
     */
    private fun isEmpty(items: ArrayList<String>?): Boolean {
        if (items == null || items.isEmpty()) {
            return true
        }

        for (item in items) {
            if (item.isNotEmptyString()) {
                return false
            }
        }

        return true
    }

    /**
     * Removes rows from the end while isEmpty holds, so rows [a], [], [""] become [a]; an empty
     * row in the middle is kept.
     */
    private fun trimLastEmptyContentElements(content: ArrayList<ArrayList<String>>): ArrayList<ArrayList<String>> {
        while (!content.isEmpty() && isEmpty(content.last())) {
            content.removeAt(content.size - 1)
        }

        return content
    }

    /**
     * Builds the FAQ link from the UI language's code. A blank link, or a missing integration
     * service, opens nothing.
     */
    fun onFAQButtonPressed() {
        val link = _remoteLinksConfig.getImportFormatFAQLink(LanguageUtils.toLanguageCode(_systemEnvironment.uiLanguage))
        if (link.isBlank()) return

        _systemNavigatorService?.openLink(link)
    }
}
