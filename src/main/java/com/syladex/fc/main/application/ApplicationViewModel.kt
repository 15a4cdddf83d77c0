/*
 * Routes the user-category dialog flow. Requests from MainModel to create or rename a category or
 * sub-category become UserCategoryModel input values, which are re-emitted through
 * showUserCategoryDialog. The dialog's output comes back through userCategoryCreationSignal and is
 * dispatched by type. Creation runs the create-category use case in a coroutine on scope, then, on
 * the main dispatcher, attaches the new category to the whole database or to its parent, saves it,
 * records its language pair and signals completion. Renames write both names straight onto
 * SqliteBase categories, and DefaultCategoryManager is updated after top-level creates and
 * renames.
 */
package com.syladex.fc.main.application

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.impl.SqliteBase
import app.util2.Logger
import com.syladex.fc.data.services.DefaultCategoryManager
import com.syladex.fc.data_layer.repositories.LanguageRepository
import com.syladex.fc.dialogfragments.models.UserCategoryModel
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.use_cases.UseCaseResult
import com.syladex.fc.domain.value_objects.LanguageConverter
import com.syladex.fc.domain.value_objects.LanguageName
import com.syladex.fc.domain.value_objects.LanguageNames
import com.syladex.fc.domain.value_objects.LanguagePair
import com.syladex.fc.domain.value_objects.LanguagePosition
import com.syladex.fc.domain.value_objects.OriginalLanguage
import com.syladex.fc.domain.value_objects.input_infos.CreateCategoryInputInfo
import com.syladex.fc.main.models.MainModel
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.models.DatabaseModel
import com.syladex.fc.mvp.properties.SignalProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ApplicationViewModel(
    private val _databaseModel: DatabaseModel,
    private val _mainModel: MainModel,
    private val _userCategoryModel: UserCategoryModel,
    private val _languageRepository: LanguageRepository,
    private val _defaultCategoryManager: DefaultCategoryManager,
    private val _useCasesProvider: UseCasesProvider,
    private val _log: Logger,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {

    /**
     * Tag passed with every error logged from createNewCategory, whichever caller started the
     * request.
     */
    private val _classTag: String = "ApplicationViewModel::createUserCategory"

    /**
     * Receives each non-null request written to userCategorySignal; it is the outbound signal
     * carrying the dialog input.
     */
    val showUserCategoryDialog: SignalProperty<UserCategoryModel.InputInfo> = SignalProperty(scope)


    /**
     * Builds the use-case input from both normalized names and runs creation asynchronously;
     * onCategoryCreated is called on the main dispatcher, and only when the use case returns
     * Success. The try/catch wraps only the steps done before launch returns, such as the non-null
     * assertion on the language pair; the coroutine body runs later under scope.
     */
    private fun createNewCategory(
        names: LanguageNames,
        onCategoryCreated: (category: IBase?
        )-> Unit) {
        try {
            val languagePair: LanguagePair = names.languagePair!!.normalized
            val localNames: LanguageNames = getNormalizedNames(names)

            scope.launch() {

                // One name per language of the normalized pair, each falling back to the literal
                // "empty" when the lookup yields nothing.
                val input = CreateCategoryInputInfo().apply {
                    addName(
                        LanguageConverter.convert(languagePair.firstOriginalLanguage),
                        localNames.nameOf(LanguageConverter.convert(languagePair.firstOriginalLanguage))?.text ?: "empty")
                    addName(
                        LanguageConverter.convert(languagePair.secondOriginalLanguage),
                        localNames.nameOf(LanguageConverter.convert(languagePair.secondOriginalLanguage))?.text ?: "empty")
                }

                // Any result other than Success is logged, and nothing is added, saved or
                // signalled for that request.
                when (val result = _useCasesProvider.createCategoryUseCase.execute(input)) {
                    is UseCaseResult.Success -> {
                        // The callback touches the database, the repository and signals, so it is
                        // switched onto Dispatchers.Main rather than run in the launching
                        // coroutine's context.
                        withContext(Dispatchers.Main) {
                            onCategoryCreated(result.value)
                        }
                    }
                    else -> _log.error(_classTag, IllegalStateException("Category creation did not succeed: $result"))
                }
            }
        } catch (e: Exception) {
            _log.error(_classTag ,e)
        }
    }

    private fun createUserCategory(userCategoryOutputInformation: UserCategoryModel.OutputInfo.CreateCategory) {
        // Read when the dialog result arrives, not when the use case finishes; the callback adds
        // the new category to this captured value.
        val entireDataBase: IEntireDataBase? = _databaseModel.databaseList.entireDataBase

        createNewCategory(userCategoryOutputInformation.names) { category ->
            onUserCategoryCreated(userCategoryOutputInformation, entireDataBase, this, category)
        }
    }

    /**
     * Runs on the main dispatcher after a successful create, and does nothing when newCategory is
     * null. The order is: add to the database, save, remember the pair, apply the default flag,
     * then signal, so listeners of afterUserCategoryCreation see a category that is already
     * stored.
     */
    private fun onUserCategoryCreated(
        category: UserCategoryModel.OutputInfo.CreateCategory,
        entireDataBase: IEntireDataBase?,
        viewModel: ApplicationViewModel,
        newCategory: IBase?
    ) {
        if (newCategory != null) {
            val languagePair: LanguagePair = category.names.languagePair!!.normalized
            entireDataBase!!.addBase(newCategory)
            newCategory.save()
            viewModel._languageRepository.saveLanguagePair(languagePair)
            viewModel.updateDefaultCategoryForAdding(languagePair, newCategory, category.defaultCategory)
            viewModel._userCategoryModel.afterUserCategoryCreation.signal(newCategory)
        }
    }

    /**
     * Same flow as createUserCategory, but the parent comes from the dialog output and the result
     * is attached under it instead of to the database.
     */
    private fun createUserSubCategory(userCategoryOutputInformation: UserCategoryModel.OutputInfo.CreateSubCategory) {
        val parentCategory: IBase = userCategoryOutputInformation.parentCategory
        createNewCategory(userCategoryOutputInformation.names) { category ->
            onUserSubCategoryCreated(userCategoryOutputInformation, parentCategory, this, category)
        }
    }

    /**
     * Unlike the top-level path, no default-category update happens here; only the parent link,
     * the save, the language pair and the afterUserSubCategoryCreation signal.
     */
    private fun onUserSubCategoryCreated(
        category: UserCategoryModel.OutputInfo.CreateSubCategory,
        parentCategory: IBase,
        viewModel: ApplicationViewModel,
        newCategory: IBase?
    ) {
        if (newCategory != null) {
            val languagePair: LanguagePair = category.names.languagePair!!.normalized
            parentCategory.addSubCategory(newCategory)
            newCategory.save()
            viewModel._languageRepository.saveLanguagePair(languagePair)
            viewModel._userCategoryModel.afterUserSubCategoryCreation.signal(newCategory)
        }
    }

    /**
     * Looks up the current default for the pair by its two original languages; returns null when
     * none is set.
     */
    private fun getDefaultCategoryForAdding(languagePair: LanguagePair): IBase? {
        return _defaultCategoryManager.getDefaultCategory(
            languagePair.firstOriginalLanguage,
            languagePair.secondOriginalLanguage
        )
    }

    // Fills a missing name from the other language, or "empty" when neither is set.
    private fun getNormalizedNames(names: LanguageNames): LanguageNames {
        val languagePair : LanguagePair = names.languagePair!!.normalized
        // Example: if the first name is missing and the second is "Tiere", both names become
        // "Tiere"; if the first is "Animals" and the second is missing, both become "Animals"; if
        // neither is set, both become "empty".
        val firstName: String = names.nameOf(languagePair.firstOriginalLanguage)?.text ?:
                names.nameOf(languagePair.secondOriginalLanguage)?.text ?:
                "empty"

        val secondName: String = names.nameOf(languagePair.secondOriginalLanguage)?.text ?: firstName
        return LanguageNames(LanguageName(languagePair.firstOriginalLanguage, firstName),
            LanguageName(languagePair.secondOriginalLanguage,  secondName))
    }

    /**
     * Acts only when the category is a SqliteBase; any other IBase leaves the request without
     * effect, with no rename signal either. Inside run, setName, saveOnlyCategoryFields and
     * languagePair refer to the category itself.
     */
    private fun renameUserCategory(info: UserCategoryModel.OutputInfo.RenameCategory) {
        (info.category as? SqliteBase)?.run {
            val languagePair: LanguagePair = info.names.languagePair!!.normalized
            val normalizedNames = getNormalizedNames(info.names)
            setName(LanguagePosition.FIRST, normalizedNames.nameOf(languagePair.firstOriginalLanguage)?.text ?: "empty")
            setName(LanguagePosition.SECOND, normalizedNames.nameOf(languagePair.secondOriginalLanguage)?.text ?: "empty")
            saveOnlyCategoryFields()
            // The default state is keyed by the category's own stored pair, not by the pair taken
            // from the dialog names.
            updateDefaultCategoryForAdding(
                LanguagePair(this.languagePair.normalized),
                info.category,
                info.defaultCategory
            )
            _userCategoryModel.afterUserCategoryRename.signal(info.category)
        }
    }

    /**
     * Same write-and-save steps as renameUserCategory, without touching the default category,
     * ending with afterUserSubCategoryRename.
     */
    private fun renameUserSubCategory(info: UserCategoryModel.OutputInfo.RenameSubCategory) {
        (info.category as? SqliteBase)?.run {
            val languagePair: LanguagePair = info.names.languagePair!!.normalized
            val normalizedNames = getNormalizedNames(info.names)
            setName(LanguagePosition.FIRST, normalizedNames.nameOf(languagePair.firstOriginalLanguage)?.text ?: "empty")
            setName(LanguagePosition.SECOND, normalizedNames.nameOf(languagePair.secondOriginalLanguage)?.text ?: "empty")
            saveOnlyCategoryFields()
            _userCategoryModel.afterUserSubCategoryRename.signal(info.category)
        }
    }

    /**
     * When the flag is set, any default the pair had is replaced by category, by removing it and
     * then adding. When the flag is not set, the pair's default is cleared only if it is this
     * category, so unchecking a different category leaves the existing default alone. Example: the
     * default is id 7; renaming id 9 unchecked keeps 7, while renaming id 7 unchecked removes it.
     */
    private fun updateDefaultCategoryForAdding(
        languagePair: LanguagePair,
        category: IBase,
        isDefaultCategory: Boolean
    ) {
        if (isDefaultCategory) {
            _defaultCategoryManager.removeDefaultCategory(
                LanguageConverter.convert(languagePair.firstLanguage),
                LanguageConverter.convert(languagePair.secondLanguage)
            )
            _defaultCategoryManager.addDefaultCategory(
                LanguageConverter.convert(languagePair.firstLanguage),
                LanguageConverter.convert(languagePair.secondLanguage),
                category
            )
        } else {
            getDefaultCategoryForAdding(languagePair)?.run {
                if (category.id == this.id) {
                    _defaultCategoryManager.removeDefaultCategory(
                        OriginalLanguage.getById(languagePair.firstLanguage.id),
                        OriginalLanguage.getById((languagePair.secondLanguage.id))
                    )
                }
            }
        }
    }

    /**
     * Each subscription is handed to add and runs on scope. Four MainModel signals are translated
     * into InputInfo requests on userCategorySignal, whose own subscriber forwards them to
     * showUserCategoryDialog; the dialog's result returns through userCategoryCreationSignal.
     */
    override fun onInit() {
        add(_userCategoryModel.userCategorySignal.subscribe(
            {
                // Null values on userCategorySignal are dropped rather than forwarded.
                if (it != null) {
                    showUserCategoryDialog.signal(it)
                }
            },
            scope
        ))

        add(_mainModel.addNewUserCategorySignal.subscribe(
            {
                _userCategoryModel.userCategorySignal.value = UserCategoryModel.InputInfo.CreateCategory(it)
            },
            scope
        ))

        add(_mainModel.addNewUserSubCategorySignal.subscribe(
            {
                _userCategoryModel.userCategorySignal.value = UserCategoryModel.InputInfo.CreateSubCategory(it.languagePair, it.category)
            },
            scope
        ))

        add(_mainModel.editUserCategorySignal.subscribe(
            {
                val languagePair: LanguagePair = it.languagePair.normalized
                // Pre-fills the dialog's default flag, which is true only when this category is
                // the pair's current default; with no default, null never equals the id, so the
                // flag is false.
                val defaultCategoryForAdding = getDefaultCategoryForAdding(languagePair)
                _userCategoryModel.userCategorySignal.value = UserCategoryModel.InputInfo.RenameCategory(
                    it.languagePair,
                    it.category,
                    defaultCategoryForAdding?.id == it.category.id
                )
            },
            scope
        ))

        add(_mainModel.editUserSubCategorySignal.subscribe(
            {
                _userCategoryModel.userCategorySignal.value = UserCategoryModel.InputInfo.RenameSubCategory(
                    it.languagePair,
                    it.category
                )
            },
            scope
        ))

        add(_userCategoryModel.userCategoryCreationSignal.subscribe(
            {
                // Dispatches by concrete OutputInfo type; any other output is ignored.
                if (it is UserCategoryModel.OutputInfo.CreateCategory)
                    createUserCategory(it)
                else if (it is UserCategoryModel.OutputInfo.CreateSubCategory)
                    createUserSubCategory(it)
                else if (it is UserCategoryModel.OutputInfo.RenameCategory)
                    renameUserCategory(it)
                else if (it is UserCategoryModel.OutputInfo.RenameSubCategory)
                    renameUserSubCategory(it)
            },
            scope
        ))
    }

    /**
     * No reset work; the view model keeps no mutable fields of its own.
     */
    override fun onReset() {
    }

}
