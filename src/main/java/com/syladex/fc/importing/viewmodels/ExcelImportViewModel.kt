/*
 * Turns a spreadsheet into a saved category tree of two-language word records. onStart reads
 * either a local CSV/XLS/XLSX file or the first tab of a Google Sheet into rows through an
 * IImporter, then publishes the known languages and a preview of each column. The screen feeds
 * back the column mapping through onUpdateFields and the chosen languages through the selection
 * mediator. When the model's excelImport signal fires, onAddBase builds the tree, then either
 * saves it or first asks for confirmation when too many rows lack a word. Both FIRST and SECOND
 * column mappings must be set before import starts, because the header and column lookups assert
 * they exist.
 */
package com.syladex.fc.importing.viewmodels

import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.base.sqlite.Gender
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.Language
import com.syladex.fc.base.sqlite.LanguageIndex
import com.syladex.fc.base.sqlite.LanguageInfo
import com.syladex.fc.base.sqlite.LanguagePair
import com.syladex.fc.billing.VersionRestrictionsService
import com.syladex.fc.common.AppError
import com.syladex.fc.common.DataResult
import app.util2.Logger
import com.syladex.fc.data.importer.CSVImporter
import com.syladex.fc.data.importer.GoogleSheetImporter
import com.syladex.fc.data.importer.XLSImporter
import com.syladex.fc.data.interfaces.IImporter
import com.syladex.fc.data.path.FileType
import com.syladex.fc.data.transfer.ImportInput
import com.syladex.fc.data_layer.repositories.DatabaseRepository
import com.syladex.fc.data_layer.repositories.LanguageRepository
import com.syladex.fc.dialogfragments.mediators.LanguageSelectionMediator
import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.domain.interfaces.DocumentFileHelper
import com.syladex.fc.domain.interfaces.PathHelper
import com.syladex.fc.domain.interfaces.StreamHelper
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.repositories.GoogleDriveRepository
import com.syladex.fc.domain.value_objects.input_infos.GetGoogleSheetCellsInputInfo
import com.syladex.fc.importing.auxiliary.ErrorInformation
import com.syladex.fc.importing.auxiliary.ImportSrcType
import com.syladex.fc.importing.auxiliary.LanguageDescription
import com.syladex.fc.importing.enums.ImportType
import com.syladex.fc.importing.model.ImportModel
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.states.ActionState
import com.syladex.fc.mvp.states.ExtendedActionState
import com.syladex.fc.mvp.states.VisibleState
import com.syladex.fc.preferences.PreferenceParams
import java.util.LinkedList
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ExcelImportViewModel(
    importModel: ImportModel,
    databaseRepository: DatabaseRepository,
    versionRestrictionsService: VersionRestrictionsService,
    googleDriveRepository: GoogleDriveRepository,
    useCasesProvider: UseCasesProvider,
    log: Logger,
    languageRepository: LanguageRepository,
    preferences: PreferenceParams,
    pathHelper: PathHelper,
    documentFileHelper: DocumentFileHelper,
    streamHelper: StreamHelper,
    languageSelectionMediator: LanguageSelectionMediator,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {

    /**
     * Preview of one spreadsheet column: line is the first non-blank cell found, and dimmed is
     * true when that cell was not in the first row.
     */
    data class ColumnInfo(val line: String, val dimmed: Boolean)
    data class ControlsInformation(val languages: List<LanguageInfo>, val contentColumns: List<ColumnInfo>)

    private val _databaseRepository = databaseRepository
    private val _log = log
    private val _languageRepository = languageRepository
    private val _versionRestrictionsService = versionRestrictionsService
    private val _googleDriveRepository = googleDriveRepository
    private val _useCaseProvider = useCasesProvider
    private val _preferences = preferences
    private val _pathHelper = pathHelper
    private val _documentFileHelper = documentFileHelper
    private val _streamHelper = streamHelper
    private val _languageSelectionMediator = languageSelectionMediator
    private val _model: ImportModel = importModel
    /**
     * Column mapping per language index, filled only by onUpdateFields; FIRST and SECOND must both
     * be present before onAddBase runs, or the !! lookups in isHeader and getColumn throw.
     */
    private var columns = mutableMapOf<LanguageIndex, LanguageDescription>()
    /**
     * Languages chosen for each index; seeded from the stored pair by recoveryLanguages and
     * replaced one at a time by onLanguageSelected.
     */
    private val currentLanguages = mutableMapOf<LanguageIndex, Language>()
    /**
     * Used as a stack: onAddBase pushes each row to the front, so peekLast and pollLast read rows
     * in file order. For example, rows A, B, C are stored as C, B, A, and pollLast yields A first.
     */
    private val content = LinkedList<List<String>>()
    /**
     * Name for the root category, taken from the local file name; readGoogleSheetContext never
     * sets it, so it falls back to "category" unless an earlier local read left a value.
     */
    private var defaultDatabaseName: String? = null
    private var contentImporter: IImporter? = null
    /**
     * Rows where either mapped word cell is blank; reset by createCategory and compared against
     * the row count in onAddBase.
     */
    private var numberOfEmptyRows: Int = 0

    /**
     * Index whose language the user is picking; set by onLanguagePressed and read when the
     * mediator reports the choice.
     */
    private var _selectingLanguageIndex: LanguageIndex? = null

    val loadingProgressDialog = VisibleState(_scope)
    val importingProgressDialog = VisibleState(_scope)
    val updateControls = ExtendedActionState<ControlsInformation>(_scope)
    val updateLanguagePair = ExtendedActionState<Map<LanguageIndex, Language>>(_scope)
    val howImportDialog = VisibleState(_scope)
    val warningDialog = VisibleState(_scope)
    val importSignal = ExtendedActionState<Boolean>(_scope)
    val closeSignal = ActionState(_scope)
    val selectLanguageDialog = ActionState(_scope)
    val showDialogForReachingLanguagesLimit = ActionState(_scope)
    val showPurchaseDialog = ActionState(_scope)

    /**
     * Rebuilt from currentLanguages on every access and returned normalized, so callers use its
     * original-language accessors and indexOf rather than the raw indexes.
     */
    private val languagePair: LanguagePair
        get() {
            val result = LanguagePair()
            result.setLanguages(currentLanguages[LanguageIndex.FIRST], currentLanguages[LanguageIndex.SECOND])
            return result.normalized
        }

    /**
     * Unchecked cast; only reached through the GOOGLE_SHEET branch, where importType guarantees
     * the input type.
     */
    private val googleDrive: ImportInput.GoogleDrive
        get() = _model.importInput as ImportInput.GoogleDrive

    private val localFile: ImportInput.LocalFile
        get() = _model.importInput as ImportInput.LocalFile

    /**
     * Derives the import type from the concrete ImportInput variant.
     */
    private val importType: ImportType
        get() {
            return when (_model.importInput) {
                is ImportInput.LocalFile -> ImportType.EXCEL
                is ImportInput.GoogleDrive -> ImportType.GOOGLE_SHEET
            }
        }

    /**
     * True when the user already has a pair matching the current FIRST and SECOND languages, which
     * lets import proceed past the language limit.
     */
    private val pairAlreadyExist: Boolean
        get() {
            val firstLanguage = currentLanguages[LanguageIndex.FIRST]
            val secondLanguage = currentLanguages[LanguageIndex.SECOND]
            return _databaseRepository.userLanguagePairs.any { pair ->
                pair.matches(firstLanguage, secondLanguage)
            }
        }

    /**
     * Match runs of one or more brackets, so a whole "[[" or "]]" is removed in a single
     * replacement.
     */
    private val mLeftBracketPattern = Pattern.compile("\\[+")
    private val mRightBracketPattern = Pattern.compile("\\]+")

    /**
     * Returns an empty set for null or blank text; otherwise Gender.fill parses the text into the
     * set.
     */
    private fun convertStringToGender(genders: String?): MutableSet<Gender> {
        val result = mutableSetOf<Gender>()
        if ((genders?.isNotBlank()) == true) {
            Gender.fill(result, genders, true)
        }
        return result
    }

    /**
     * Creates the root category, named the same in both languages, then drains content in file
     * order. Rows before the first header become root records. Each header hands control to
     * createSubCategory(1), which consumes rows until the next header of level 1 or lower. Rows
     * with a blank word are skipped by createRecord.
     */
    private fun createCategory(): DataResult<IBase> {
        var result = _databaseRepository.createCategory(
            mapOf(
                languagePair.firstOriginalLanguage to (defaultDatabaseName ?: "category"),
                languagePair.secondOriginalLanguage to (defaultDatabaseName ?: "category")
            )
        )

        when (result) {
            is DataResult.Failure -> return result
            is DataResult.Success -> {
                // Counting starts over here, so only rows from this build contribute to the
                // warning threshold.
                numberOfEmptyRows = 0
                while (content.isNotEmpty()) {
                    // A header row is not consumed here; createSubCategory polls it itself as its
                    // title row.
                    if (isHeader(content.peekLast()) != null) {
                        when (val subCategory = createSubCategory(1)) {
                            is DataResult.Failure -> return subCategory
                            is DataResult.Success -> result.value.addSubCategory(subCategory.value)
                        }
                    } else {
                        createRecord(content.pollLast())?.let {
                            result.value.addRecord(it)
                        }
                    }
                }
            }
        }
        return result
    }

    /**
     * Builds one record from a row using the column mapping of each original language. Positions
     * in LanguageDescription are 1-based, with 0 meaning unmapped, which reads as an empty cell.
     * Brackets are stripped from transcriptions.
     */
    private fun createRecord(line: List<String>): IRecord? {
        val originalFirst = languagePair.firstOriginalLanguage
        val firstIndexes = getColumn(originalFirst)
        val originalSecond = languagePair.secondOriginalLanguage
        val secondIndexes = getColumn(originalSecond)

        val factory = Factory.getFactory()
        val resultRecord = factory.createRecord()

        val wordValue1 = getCellValue(line, firstIndexes.wordId)
        val transcription1 = getCellValue(line, firstIndexes.transcId).normalizedBracketsForTranscription()
        val genders1 = convertStringToGender(getCellValue(line, firstIndexes.genderId))
        val sample1 = getCellValue(line, firstIndexes.sampleId)
        val wordValue2 = getCellValue(line, secondIndexes.wordId)
        val transcription2 = getCellValue(line, secondIndexes.transcId).normalizedBracketsForTranscription()
        val genders2 = convertStringToGender(getCellValue(line, secondIndexes.genderId))
        val sample2 = getCellValue(line, secondIndexes.sampleId)

        // A row missing either word is counted as empty and dropped; the count feeds the threshold
        // check in onAddBase.
        if (wordValue1.isBlank() || wordValue2.isBlank()) {
            numberOfEmptyRows++
        }

        if (wordValue1.isBlank()
            || wordValue2.isBlank()
        ) {
            return null
        }

        // The third argument is always passed as an empty string; only word, transcription and
        // sample come from the sheet.
        val word1 = factory.createWord(wordValue1, transcription1, "", sample1)
        val word2 = factory.createWord(wordValue2, transcription2, "", sample2)

        // Genders are set only when the cell produced at least one, leaving the word's own default
        // otherwise.
        if (genders1.isNotEmpty()) {
            word1.setGenders(genders1)
        }
        if (genders2.isNotEmpty()) {
            word2.setGenders(genders2)
        }

        resultRecord.setWord(LanguageIndex.FIRST, word1)
        resultRecord.setWord(LanguageIndex.SECOND, word2)
        return resultRecord
    }

    /**
     * Takes the next row as the header and names the category from each language's word column
     * with '*' removed. It then consumes following rows, adding records, until it meets a header
     * at or above parentLevel, which it leaves in content for the caller. Deeper headers recurse
     * with parentLevel + 1. For example, "*A", "**B", row, "*C": A holds B, B holds the row, and
     * "*C" ends both so the root loop starts a new level-1 category.
     */
    private fun createSubCategory(parentLevel: Int): DataResult<IBase> {
        // Callers only get here after checking that content is non-empty, so the failure branch
        // covers an unexpected empty stack.
        val line = content.pollLast()?.toList()
            ?: return DataResult.Failure(
                AppError("ExcelImportViewModel::createSubCategory Cannot read Excel file line")
            )
        var firstHeader =
            getHeader(line, languagePair.firstOriginalLanguage)
        var secondHeader =
            getHeader(line, languagePair.secondOriginalLanguage)

        // When only one language has header text, it is copied to the other, so neither name is
        // left blank while the other has text.
        if (firstHeader.isBlank()
            && secondHeader.isNotBlank()
        ) {
            firstHeader = secondHeader
        } else if (secondHeader.isBlank()
            && firstHeader.isNotBlank()
        ) {
            secondHeader = firstHeader
        }

        val category = _databaseRepository.createCategory(
            mapOf(
                languagePair.firstOriginalLanguage to firstHeader,
                languagePair.secondOriginalLanguage to secondHeader
            )
        )

        when (category) {
            is DataResult.Failure -> return category
            is DataResult.Success -> {
                while (content.isNotEmpty()) {
                    val level = isHeader(content.peekLast())
                    if (level == null) {
                        createRecord(content.pollLast())?.let {
                            category.value.addRecord(it)
                        }
                        continue
                    }
                    // Stopping without polling keeps the sibling or ancestor header for an outer
                    // loop to handle.
                    if (level <= parentLevel) {
                        break // finish current category creation
                    }
                    when (val subCategory = createSubCategory(parentLevel + 1)) {
                        is DataResult.Failure -> return subCategory
                        is DataResult.Success -> category.value.addSubCategory(subCategory.value)
                    }
                }
            }
        }
        return category
    }

    /**
     * Counts the '*' characters at the start of the trimmed value and stops at the first other
     * character: "**Animals" gives 2, "Ani*mals" gives 0.
     */
    private fun detectHeaderLevel(value: String): Int {
        var result = 0
        value.trim { it <= ' ' }.forEach {
            if (it == '*') {
                result++
            } else {
                return result
            }
        }
        return result
    }

    /**
     * Reports failure to the model with the EXCEL source type; a null text is passed through as
     * is.
     */
    private fun exitWithError(errorText: String? = null) {
        _model.exitWithError.value = ErrorInformation(ImportSrcType.EXCEL, errorText)
    }

    private fun exitWithOk() {
        _model.exitWithNoError.value = true
    }

    /**
     * Converts a 1-based column position into a cell: position 0 and positions past the row's end
     * give "", and position 3 reads columns[2].
     */
    private fun getCellValue(
        columns: List<String>,
        position: Int
    ): String {
        if (position == 0) {
            return ""
        }

        val columnId = position - 1
        return if (columnId < columns.size) {
            columns[columnId]
        } else {
            ""
        }
    }

    /**
     * Finds the mapping for a language through the index the normalized pair reports for it;
     * throws if that index has no mapping.
     */
    private fun getColumn(language: Language): LanguageDescription {
        return columns[languagePair.indexOf(language)]!!
    }

    /**
     * Returns the importer's rows with trailing blank rows removed in place, or an empty list when
     * no importer has been read.
     */
    private fun getContent(): List<List<String>> {
        val contentResult = contentImporter?.content
        contentResult?.let {
            return it.apply {
                trimLastEmptyContentElements(it)
            }
        }
        return emptyList()
    }

    /**
     * Scans rows from the top for the first non-blank trimmed cell in column id. If every cell is
     * blank or missing, it falls back to the importer's column name. For example, column 2 being
     * blank in row 0 and "cat" in row 1 gives ColumnInfo("cat", true).
     */
    private fun getContentColumn(id: Int): ColumnInfo {
        var result = ""
        var dimmed = false
        contentImporter?.let { importer ->
            val nameColumns: List<String>? = importer.nameColumns
            val content: List<List<String?>> = importer.content

            for (i in 0 until content.size) {
                val list = content[i]
                if (list.size > id && list[id] != null) {
                    val value = list[id]!!.trim { it <= ' ' }
                    if (value.isNotEmpty()) {
                        dimmed = i > 0
                        result = value
                        break
                    }
                }
            }
            if (result.isBlank() && nameColumns != null) {
                result = nameColumns[id]
            }
        }

        return ColumnInfo(result, dimmed)
    }

    private fun getHeader(line: List<String>, language: Language): String {
        val wordCol = getCellValue(line, getColumn(language).wordId)
        if (wordCol.isNotBlank()) {
            return wordCol.trim { it <= ' ' }.replace("*", "").trim { it <= ' ' }
        }
        return ""
    }

    /**
     * Column count comes from the importer's column names, 0 when nothing has been read.
     */
    private val numberOfContentColumns: Int
        get() = contentImporter?.nameColumns?.size ?: 0

    /**
     * A row counts as empty when it has no cells or every cell is blank.
     */
    private fun isEmpty(items: ArrayList<String>): Boolean {
        if (items.isEmpty()) {
            return true
        }
        return items.filter { it.isNotBlank() }.isEmpty()
    }

    // returns the header level (number of leading '*') or null for a regular line
    private fun isHeader(line: List<String>): Int? {
        // FIRST is checked before SECOND, so a starred first word decides the level; a '*' that is
        // not leading yields no level and the row is treated as a record.
        val wordValue1 = getCellValue(line, columns[LanguageIndex.FIRST]!!.wordId)
        val wordValue2 = getCellValue(line, columns[LanguageIndex.SECOND]!!.wordId)

        if (wordValue1.isNotBlank()) {
            val trimValue = wordValue1.trim { it <= ' ' }
            if (trimValue.contains("*")) {
                val headerLevel = detectHeaderLevel(trimValue)
                if (headerLevel > 0) {
                    return headerLevel
                }
            }
        }
        if (wordValue2.isNotBlank()) {
            val trimValue = wordValue2.trim { it <= ' ' }
            if (trimValue.contains("*")) {
                val headerLevel = detectHeaderLevel(trimValue)
                if (headerLevel > 0) {
                    return headerLevel
                }
                return null
            }
        }

        return null
    }

    /**
     * Removes every '[' and ']' anywhere in the text, so "[kat]" becomes "kat"; blank input gives
     * "".
     */
    private fun String.normalizedBracketsForTranscription(): String {
        if (isNotBlank()) {
            val leftBracketsAnnotated = mLeftBracketPattern.matcher(this).replaceAll("")
            return mRightBracketPattern.matcher(leftBracketsAnnotated).replaceAll("")
        }
        return ""
    }

    /**
     * Runs on the model's excelImport signal. It refills the stack from the importer, builds the
     * tree, and on success stores it in importedCategories. Saving is held back behind
     * warningDialog when empty rows exceed a tenth of all rows in integer division: with 25 rows
     * and 3 empty, 3 > 2 shows the warning. Otherwise it saves and exits at once.
     */
    private fun onAddBase() {
        try {
            importingProgressDialog.show()
            _model.importedCategories.clear()
            content.clear()
            getContent().forEach { content.push(it.toMutableList()) }
            // Captured before createCategory drains the stack, since content is empty afterwards.
            val contentSize = content.size
            val base = createCategory()
            when (base) {
                is DataResult.Failure -> {
                    _log.error("ExcelImportViewModel::onAddBase ${base.value}", Exception())
                    exitWithError(base.value.message)
                }

                is DataResult.Success -> {
                    _model.importedCategories.add(base.value)
                    numberOfEmptyRows.let { emptyNumber ->
                        if (emptyNumber > 0 && emptyNumber > contentSize / 10) {
                            warningDialog.show()
                        } else {
                            performImport()
                            importingProgressDialog.hide()
                            exitWithOk()
                        }
                    }
                }

            }
        } catch (ex: Exception) {
            // Any exception is logged and sent to the model through riseError.
            riseError(ex.message, ex)
        } finally {
            // Runs on every path, including when the warning dialog is shown and saving waits for
            // onWarningDialogFinished.
            importingProgressDialog.hide()
        }
    }

    /**
     * Ignores Language.NONE and selections with no pending index. If the chosen language has the
     * same id as the one at the opposite index, the pending slot gets Language.EXPL instead. The
     * whole map is then republished.
     */
    private fun onLanguageSelected(language: Language) {
        if (language != Language.NONE
            && _selectingLanguageIndex != null
        ) {
            val firstLanguage = _selectingLanguageIndex!!.opposite(true)
                .let { currentLanguages[it] }
            if (firstLanguage?.id == language.id) {
                currentLanguages[_selectingLanguageIndex!!] = Language.EXPL
            } else {
                currentLanguages[_selectingLanguageIndex!!] = language
            }
            updateLanguagePair.act(currentLanguages)
        }
    }

    /**
     * Adds the first stored category to the database, saves it, then persists the language pair;
     * it expects onAddBase to have stored a category, since first() throws on an empty list.
     */
    private fun performImport() {
        _model.entireDataBase.entireDataBase.let { db ->
            val base = _model.importedCategories.first()
            db.addBase(base)
            base.save()
            saveLanguages()
        }
    }

    /**
     * Dispatches on the input type; the else branch returns the same corrupted-file result used
     * for read failures.
     */
    private suspend fun readFileContent(): DataResult<Unit> {
        return when (importType) {
            ImportType.EXCEL -> readLocalFileContent()
            ImportType.GOOGLE_SHEET -> readGoogleSheetContext()
            else -> IImporter.Result.FILE_WRONG_OR_CORRUPTED.toLexiResult()
        }
    }

    /**
     * Needs a non-empty sheet id and a signed-in account with an email. It reads the spreadsheet
     * info, takes only the first tab, fetches its cells and parses them with a GoogleSheetImporter
     * that becomes contentImporter. Failures that are not logged below, such as an empty id, a
     * sign-in failure, a missing email or a successful info call with no tabs, reach the generic
     * result at the end with no message.
     */
    private suspend fun readGoogleSheetContext(): DataResult<Unit> {
        if (googleDrive.googleSheetId.isNotEmpty()) {
            _googleDriveRepository.getSignedAccount(GoogleDriveAccessType.GoogleSheet).let { signedAccount ->
                when (signedAccount) {
                    is DataResult.Success -> {
                        if (signedAccount.value.isEmailNotEmpty()) {
                            // get info about google sheet
                            val spreadSheet = _useCaseProvider.remote.getGoogleSheetInfo.execute(googleDrive.googleSheetId)

                            if (spreadSheet is DataResult.Success && spreadSheet.value.tabs.isNotEmpty()) {
                                val sheetTab = spreadSheet.value.tabs[0] // use only first tab in spreadsheet

                                // import content of first tab
                                val cells = _useCaseProvider.remote.getGoogleSheetCells.execute(
                                    GetGoogleSheetCellsInputInfo(googleDrive.googleSheetId, sheetTab)
                                )

                                when (cells) {
                                    is DataResult.Success -> {
                                        if (cells.value.isNotEmpty()) {
                                            // parse google sheet content
                                            val googleSheetImporter = GoogleSheetImporter().apply { contentImporter = this }
                                            // A null parse result is mapped to the corrupted-file
                                            // result.
                                            return (googleSheetImporter.importContent(cells.value)
                                                ?: IImporter.Result.FILE_WRONG_OR_CORRUPTED).toLexiResult()
                                        } else {
                                            "Sheet Tab is empty".let {
                                                _log.error(it, Exception(it))
                                                return IImporter.Result.FILE_WRONG_OR_CORRUPTED.toLexiResult(it)
                                            }
                                        }
                                    }

                                    is DataResult.Failure -> {
                                        "No tabs found in spreadsheet: ${cells.value.message}".let {
                                            _log.error(it, Exception(it))
                                            return IImporter.Result.FILE_WRONG_OR_CORRUPTED.toLexiResult(it)
                                        }
                                    }

                                }
                            } else if (spreadSheet is DataResult.Failure) {
                                "Cannot get spreadsheet information: ${spreadSheet.value.message}".let {
                                    _log.error(it, Exception(it))
                                    return IImporter.Result.FILE_WRONG_OR_CORRUPTED.toLexiResult(it)
                                }
                            }
                        }
                    }
                }
            }
        }

        return IImporter.Result.FILE_WRONG_OR_CORRUPTED.toLexiResult()
    }

    /**
     * The file must be reachable through either the document-file helper or the path helper. CSV
     * uses CSVImporter; XLS, XLSX and GOOGLE_SPREAD_SHEET use XLSImporter. Any other type leaves
     * no importer and returns the corrupted-file result.
     */
    private suspend fun readLocalFileContent(): DataResult<Unit> {
        defaultDatabaseName = null
        val documentFileExist = _documentFileHelper.isFileExist(localFile.fileInformation.uri)
        val pathFileExist = _pathHelper.isFileExist(localFile.fileInformation.uri)
        if (!documentFileExist && !pathFileExist) {
            "Cannot read local file uri = ${localFile.fileInformation.uri}, obj = ${localFile.fileInformation}".let {
                _log.error(it, Exception(it))
                return IImporter.Result.FILE_WRONG_OR_CORRUPTED.toLexiResult(it)
            }
        }

        val fileType = localFile.fileInformation.fileType
        // Set only after the existence check passes; on failure it stays null from the line above.
        defaultDatabaseName = localFile.fileInformation.fileNameMainPart
        // Cleared so an unsupported file type cannot reuse the importer from an earlier read.
        contentImporter = null
        when (fileType) {
            FileType.CSV -> {
                contentImporter = CSVImporter(_streamHelper)
            }

            FileType.XLS,
            FileType.XLSX,
            FileType.GOOGLE_SPREAD_SHEET -> {
                contentImporter = XLSImporter(_streamHelper)
            }

            else -> {
            }
        }
        return (contentImporter
            ?.importContent(localFile.fileInformation)
            ?: IImporter.Result.FILE_WRONG_OR_CORRUPTED).toLexiResult()
    }

    /**
     * Starts both slots from the repository's stored pair, mapped back to Language by id.
     */
    private fun recoveryLanguages() {
        val defaultLanguagePair = _languageRepository.languagePair
        currentLanguages[LanguageIndex.FIRST] = Language.fromId(defaultLanguagePair.firstLanguage().id)
        currentLanguages[LanguageIndex.SECOND] = Language.fromId(defaultLanguagePair.secondLanguage().id)
    }

    /**
     * Writes the current pair to the repository only when it differs from the stored one.
     */
    private fun saveLanguages() {
        val defaultLanguagePair = _languageRepository.languagePair
        defaultLanguagePair.matches(languagePair.firstOriginalLanguage, languagePair.secondOriginalLanguage)
            .let { matches ->
                if (!matches) {
                    _languageRepository.saveLanguagePair(languagePair)
                }
            }
    }

    /**
     * Drops blank rows from the end only; blank rows between data rows stay and later count as
     * empty rows. For example, rows [a], [ ], [b], [ ], [ ] become [a], [ ], [b].
     */
    private fun trimLastEmptyContentElements(content: ArrayList<ArrayList<String>>): ArrayList<ArrayList<String>> {
        while (content.isNotEmpty()) {
            if (isEmpty(content.last())) {
                content.removeAt(content.lastIndex)
            } else {
                break
            }
        }
        return content
    }

    /**
     * Removes trailing previews with empty text so trailing empty columns are not shown; empty
     * previews between filled ones stay.
     */
    private fun MutableList<ColumnInfo>.trimLastEmptyElements() {
        while (isNotEmpty()) {
            if (last().line.isEmpty()) {
                removeAt(index = lastIndex)
            } else {
                break
            }
        }
    }

    /**
     * Collects every language of the target database and a preview for each content column, then
     * publishes the current languages before the control information.
     */
    private fun updateControls() {
        val languages = mutableListOf<LanguageInfo>()
        val contentColumns = mutableListOf<ColumnInfo>()

        for (index in 0 until _model.entireDataBase.languages.size()) {
            languages.add(_model.entireDataBase.languages.valueAt(index))
        }
        for (index in 0 until numberOfContentColumns) {
            contentColumns.add(getContentColumn(index))
        }
        contentColumns.trimLastEmptyElements()

        updateLanguagePair.act(currentLanguages)
        updateControls.act(ControlsInformation(languages, contentColumns))
    }

    /**
     * Clears the importer and default name through reset.
     */
    fun onDestroy() {
        reset()
    }

    fun onCloseButtonPressed() {
        closeSignal.act()
    }

    fun onCreate() {
        init()
    }

    fun onAskForPurchase() {
        showPurchaseDialog.act()
    }

    /**
     * Only a checked box is stored; an unchecked box never clears an earlier true value.
     */
    fun onHowToImportDialogFinished(notShowAnymore: Boolean) {
        if (notShowAnymore) {
            _preferences.setParam(PreferenceParams.Types.NOT_SHOW_MESSAGE_FOR_CSV_IMPORT_DIALOG, true)
        }
    }

    /**
     * Import proceeds when the user may add a new language or already owns this pair; otherwise
     * the limit dialog is shown instead.
     */
    fun onImportPressed() {
        if (_versionRestrictionsService.canAddNewLanguage() || pairAlreadyExist) {
            importSignal.act(true)
        } else {
            showDialogForReachingLanguagesLimit.act()
        }
    }

    /**
     * Ties the model's import request to onAddBase and the mediator's language choice to
     * onLanguageSelected.
     */
    override fun onInit() {
        subscribe(_model.excelImport) {
            onAddBase()
        }
        subscribe(_languageSelectionMediator.onLanguageSelection) { info ->
            onLanguageSelected(info.language)
        }
    }

    /**
     * Remembers which slot is being changed so the later mediator result goes to that index.
     */
    fun onLanguagePressed(index: LanguageIndex) {
        _selectingLanguageIndex = index
        selectLanguageDialog.act()
    }

    /**
     * Forgets the importer and default name so a later read starts clean.
     */
    override fun onReset() {
        defaultDatabaseName = null
        contentImporter = null
    }

    /**
     * Runs in the view model scope. It restores the languages, reads the file, and on success
     * publishes controls and shows the how-to dialog unless the user turned it off. A read failure
     * exits with its message; an exception exits with no text. The loading dialog is hidden on
     * every path.
     */
    fun onStart() {
        _scope.launch {
            try {
                loadingProgressDialog.show()
                recoveryLanguages()
                when (val result = readFileContent()) {
                    is DataResult.Failure -> exitWithError(result.value.message)
                    is DataResult.Success -> {
                        // update controls - languages and content columns
                        updateControls()
                        if (!_preferences.getParam(PreferenceParams.Types.NOT_SHOW_MESSAGE_FOR_CSV_IMPORT_DIALOG, false)) {
                            howImportDialog.show()
                        }
                    }
                }
            } catch (ex: Exception) {
                _log.error("ExcelImportViewModel::onStart", ex)
                exitWithError()
            } finally {
                loadingProgressDialog.hide()
            }
        }
    }

    // command to update of languages columns position for importing
    fun onUpdateFields(index: LanguageIndex, description: LanguageDescription) {
        // Replaces the mapping for one index; import reads it for both FIRST and SECOND.
        columns[index] = description
    }

    /**
     * Completes an import held back by the warning, saving the category onAddBase already stored.
     */
    fun onWarningDialogFinished() {
        try {
            importingProgressDialog.show()
            performImport()
            importingProgressDialog.hide()
            exitWithOk()
        } catch (ex: Exception) {
            // Failures here are logged and reported through the error exit signal.
            _log.error("onWarningDialogFinished", ex)
            exitWithError(ex.message)
        } finally {
            importingProgressDialog.hide()
        }
    }

    /**
     * Logs the text (a null becomes "null" in the log) with the exception, then reports the error
     * to the model with the EXCEL source type.
     */
    fun riseError(errorText: String?, ex: Exception) {
        _log.error(errorText.toString(), ex)
        _model.exitWithError.value = ErrorInformation(ImportSrcType.EXCEL, errorText)
    }
}
