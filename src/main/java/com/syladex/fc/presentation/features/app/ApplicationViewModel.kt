/*
 * Connects the main screen's category requests to the category dialog and saves what the dialog
 * returns. In onInit, events from the MainModel are turned into UserCategoryModel.InputInfo values
 * and written to userCategorySignal; this view model also subscribes to that signal and forwards
 * each non-null value to showUserCategoryDialog. The dialog's results arrive on
 * userCategoryCreationSignal and are dispatched by type. Create and merge requests run a use case
 * in a coroutine, then on the main thread attach the new base, save it, store its language pair
 * and fire an "after" signal. Renames edit an SqliteBase in place and save only its category
 * fields.
 */
package com.syladex.fc.presentation.features.app

import com.syladex.core.languages.LanguageType
import app.grammar.TranslationEntry as LanguageEntry
import app.grammar.LanguagePair2
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.grammar.TranslationPairs
import app.util2.Logger
import app.util2.Success
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.impl.SqliteBase
import com.syladex.fc.data.coordinators.DefaultCategoryCoordinator
import com.syladex.fc.data.models.DatabaseModel
import com.syladex.fc.data.models.MainModel
import com.syladex.fc.data.models.UserCategoryModel
import com.syladex.fc.data.repositories.LanguageRepository
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.value_objects.input_infos.CreateCategoryInputInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import utils.LanguageUtils

/**
 * Each constructor argument is copied into a private underscore field; the companion helpers reach
 * into those fields through the model parameter.
 */
class ApplicationViewModel(
	databaseModel: DatabaseModel,
	mainModel: MainModel,
	userCategoryModel: UserCategoryModel,
	languageRepository: LanguageRepository,
	defaultCategoryCoordinator: DefaultCategoryCoordinator,
	useCasesProvider: UseCasesProvider,
	log: Logger,
	parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {
	companion object {
		/**
		 * Does nothing when the use case produced no base. Otherwise it attaches the new base
		 * under the parent, saves it, saves the language pair and fires the signal, in that order,
		 * so the signal is sent only after the save.
		 */
		private fun invokeSubCategoryCreated(category: UserCategoryModel.OutputInfo.CreateSubCategory, base: IBase, model: ApplicationViewModel, baseOfBase: IBase?) {
			when (baseOfBase) {
				is IBase -> {
					// This runs inside the launched coroutine, so an exception from toPair()!! is
					// outside the try in createNewCategory.
					val names = category.names.toPair()!!.normalized()

					base.addSubCategory(baseOfBase)
					baseOfBase.save()
					model._languageRepository.saveLanguagePair(names)
					model._userCategoryModel.afterUserSubCategoryCreation.signal(baseOfBase)
				}
			}
		}

		/**
		 * Follows the same steps as the subcategory case, but the base goes into the whole
		 * database and the default-category flag is applied before the signal.
		 */
		private fun invokeCategoryCreated(category: UserCategoryModel.OutputInfo.CreateCategory, base: IEntireDataBase, model: ApplicationViewModel, baseOfBase: IBase?) {
			when (baseOfBase) {
				is IBase -> {
					val names = category.names.toPair()!!.normalized()

					base.addBase(baseOfBase)

					baseOfBase.save()
					model._languageRepository.saveLanguagePair(names)
					model.updateDefaultCategoryForAdding(names, baseOfBase, category.defaultCategory)
					model._userCategoryModel.afterUserCategoryCreation.signal(baseOfBase)
				}
			}
		}

		/**
		 * Matches invokeCategoryCreated except that it does not touch the default category and
		 * fires afterMergingCategoryCreation.
		 */
		private fun invokeCategoryMerged(category: UserCategoryModel.OutputInfo.MergeCategory, base: IEntireDataBase, model: ApplicationViewModel, baseOfBase: IBase?) {
			when (baseOfBase) {
				is IBase -> {
					val names = category.names.toPair()!!.normalized()

					base.addBase(baseOfBase)

					baseOfBase.save()
					model._languageRepository.saveLanguagePair(names)
					model._userCategoryModel.afterMergingCategoryCreation.signal(baseOfBase)
				}
			}
		}

		/**
		 * Matches invokeSubCategoryCreated but fires afterMergingSubCategoryCreation.
		 */
		private fun invokeSubCategoryMerged(category: UserCategoryModel.OutputInfo.MergeSubCategory, base: IBase, model: ApplicationViewModel, baseOfBase: IBase?) {
			when (baseOfBase) {
				is IBase -> {
					val names = category.names.toPair()!!.normalized()

					base.addSubCategory(baseOfBase)
					baseOfBase.save()
					model._languageRepository.saveLanguagePair(names)
					model._userCategoryModel.afterMergingSubCategoryCreation.signal(baseOfBase)

				}
			}
		}

		/**
		 * A null InputInfo is dropped, so no dialog is shown for it.
		 */
		private fun invokeOnInit(model: ApplicationViewModel, information: UserCategoryModel.InputInfo?) {
			information?.let {
				model.showUserCategoryDialog.signal(it)
			}
		}

	}

	/**
	 * Used as the log tag for every error that createNewCategory logs.
	 */
	private val _classTag: String = "ApplicationViewModel::createUserCategory"
	private val _databaseModel: DatabaseModel = databaseModel
	private val _mainModel: MainModel = mainModel
	private val _userCategoryModel: UserCategoryModel = userCategoryModel
	private val _defaultCategoryManager: DefaultCategoryCoordinator = defaultCategoryCoordinator
	private val _languageRepository: LanguageRepository = languageRepository
	private val _useCasesProvider: UseCasesProvider = useCasesProvider
	private val _log: Logger = log

	/**
	 * Fed only by the userCategorySignal subscription in onInit, through invokeOnInit.
	 */
	val showUserCategoryDialog = SignalProperty<UserCategoryModel.InputInfo>(scope)

	/**
	 * The names are normalized synchronously, so a failure there is caught and logged before any
	 * coroutine starts. The use case then runs in scope, and onCreated runs only for a Success
	 * result, on Dispatchers.Main.
	 */
	private fun createNewCategory(names: TranslationPairs, onCreated: (baseOfBase: IBase?) -> Unit) {
		try {
			// The normalized pair fixes which language counts as first and which as second in the
			// input info.
			val namesForLanguagePair = names.toPair()!!.normalized()
			val normalizedNames = getNormalizedNames(names)

			scope.launch {
				val inputInfo = CreateCategoryInputInfo()

				// Each name is keyed by its language code. A lookup that still misses after
				// normalization stores "empty".
				inputInfo.addName(LanguageUtils.toLanguageCode(namesForLanguagePair.firstOriginalLanguage),
					normalizedNames.findByLanguage(LanguageUtils.toLanguageCode(namesForLanguagePair.firstOriginalLanguage))?.name ?: "empty")
				inputInfo.addName(LanguageUtils.toLanguageCode(namesForLanguagePair.secondOriginalLanguage),
					normalizedNames.findByLanguage(LanguageUtils.toLanguageCode(namesForLanguagePair.secondOriginalLanguage))?.name ?: "empty")

				val result = _useCasesProvider.createCategoryUseCase.execute(inputInfo)

				// A result other than Success is logged. onCreated never runs, so nothing is
				// attached, saved or signalled.
				when (result) {
					is Success -> {
						// onCreated saves and fires signals, so it is moved to the main dispatcher
						// rather than left on the coroutine's dispatcher.
						withContext(Dispatchers.Main) {
							// The value may be null; the invoke helpers then do nothing.
							onCreated(result.value as IBase?)
						}
					}
					else -> {
						_log.error(_classTag, Exception("createCategoryUseCase returned $result"))
					}
				}
			}
		} catch (ex: Exception) {
			_log.error(_classTag, ex)
		}
	}

	/**
	 * The database is read here, before the coroutine starts, and captured by the callback.
	 */
	private fun createUserCategory(userCategoryOutputInformation: UserCategoryModel.OutputInfo.CreateCategory) {
		val database = _databaseModel.database
		createNewCategory(userCategoryOutputInformation.names) { baseOfBase ->
			invokeCategoryCreated(userCategoryOutputInformation, database, this, baseOfBase)
		}
	}

	/**
	 * The parent comes from the dialog output and is captured for the callback.
	 */
	private fun createUserSubCategory(userCategoryOutputInformation: UserCategoryModel.OutputInfo.CreateSubCategory) {
		val parentCategory = userCategoryOutputInformation.parentCategory
		createNewCategory(userCategoryOutputInformation.names) { baseOfBase ->
			invokeSubCategoryCreated(userCategoryOutputInformation, parentCategory, this, baseOfBase)
		}
	}

	/**
	 * Looks up the current default by the pair's original languages; null means no default is set.
	 */
	private fun getDefaultCategoryForAdding(languagePair: LanguagePair2): IBase? {
		return _defaultCategoryManager.getDefaultCategory(languagePair.firstOriginalLanguage, languagePair.secondOriginalLanguage)
	}

	// A missing name falls back to the other language's name, or to "empty" when both are missing
	private fun getNormalizedNames(names: TranslationPairs): TranslationPairs {
		val namesForLanguagePair = names.toPair()!!.normalized()

		// Example: if only the second language has the name "Dog", the first name becomes "Dog".
		// If neither language has a name, the first name becomes "empty".
		val nameForFirstLanguage: String = (names.findByLanguage(namesForLanguagePair.firstOriginalLanguage)?.name
			?: names.findByLanguage(namesForLanguagePair.secondOriginalLanguage)?.name ?: "empty")

		// Falls back to the already resolved first name, so in the "Dog" example both entries read
		// "Dog".
		val nameForSecondLanguage: String = (names.findByLanguage(namesForLanguagePair.secondOriginalLanguage)?.name
			?: nameForFirstLanguage)

		val namePairNew1 = LanguageEntry(namesForLanguagePair.firstOriginalLanguage, nameForFirstLanguage)
		val namePairNew2 = LanguageEntry(namesForLanguagePair.secondOriginalLanguage, nameForSecondLanguage)

		// The result always holds exactly two entries, in the normalized language order.
		return TranslationPairs(namePairNew1, namePairNew2)
	}

	/**
	 * Shares the create path; only the callback, and so the target and the signal, differs.
	 */
	private fun mergeCategories(userCategoryOutputInformation: UserCategoryModel.OutputInfo.MergeCategory) {
		val database = _databaseModel.database
		createNewCategory(userCategoryOutputInformation.names) { baseOfBase ->
			invokeCategoryMerged(userCategoryOutputInformation, database, this, baseOfBase)
		}
	}

	private fun mergeSubCategories(userCategoryOutputInformation: UserCategoryModel.OutputInfo.MergeSubCategory) {
		val parentCategory = userCategoryOutputInformation.parentCategory
		createNewCategory(userCategoryOutputInformation.names) { baseOfBase ->
			invokeSubCategoryMerged(userCategoryOutputInformation, parentCategory, this, baseOfBase)
		}
	}

	/**
	 * Categories that are not SqliteBase are ignored, with no save and no signal. The names are
	 * written by side FIRST and SECOND, then only the category fields are saved.
	 */
	private fun renameUserCategory(userCategoryOutputInformation: UserCategoryModel.OutputInfo.RenameCategory) {
		val renamedCategory = userCategoryOutputInformation.category
		if (renamedCategory is SqliteBase) {
			val namesForLanguagePair = userCategoryOutputInformation.names.toPair()!!.normalized()
			val normalizedNames = getNormalizedNames(userCategoryOutputInformation.names)

			renamedCategory.setName(LanguageSide.FIRST, normalizedNames.findByLanguage(namesForLanguagePair.firstOriginalLanguage)?.name ?: "empty")
			renamedCategory.setName(LanguageSide.SECOND, normalizedNames.findByLanguage(namesForLanguagePair.secondOriginalLanguage)?.name ?: "empty")
			renamedCategory.saveOnlyCategoryFields()

			// The default is checked against the category's stored language pair, not the pair
			// built from the entered names.
			updateDefaultCategoryForAdding(LanguagePair2((renamedCategory.languagePair as LanguagePair2).normalized()), renamedCategory, userCategoryOutputInformation.defaultCategory)
			_userCategoryModel.afterUserCategoryRename.signal(renamedCategory)
		}
	}

	/**
	 * Same as renameUserCategory but without any default-category update.
	 */
	private fun renameUserSubCategory(userCategoryOutputInformation: UserCategoryModel.OutputInfo.RenameSubCategory) {
		val renamedCategory = userCategoryOutputInformation.category
		if (renamedCategory is SqliteBase) {
			val namesForLanguagePair = userCategoryOutputInformation.names.toPair()!!.normalized()
			val normalizedNames = getNormalizedNames(userCategoryOutputInformation.names)

			renamedCategory.setName(LanguageSide.FIRST, normalizedNames.findByLanguage(namesForLanguagePair.firstOriginalLanguage)?.name ?: "empty")
			renamedCategory.setName(LanguageSide.SECOND, normalizedNames.findByLanguage(namesForLanguagePair.secondOriginalLanguage)?.name ?: "empty")
			renamedCategory.saveOnlyCategoryFields()

			_userCategoryModel.afterUserSubCategoryRename.signal(renamedCategory)
		}
	}

	/**
	 * When the flag is set, any existing default for the pair is removed and this category is
	 * added in its place. When the flag is clear, the default is removed only if it is this
	 * category. Example: the default has id 7 and category 7 is saved unchecked, so the default is
	 * cleared; if the default has id 3, nothing changes.
	 */
	private fun updateDefaultCategoryForAdding(languagePair: LanguagePair2, category: IBase, isDefaultCategory: Boolean) {
		if (isDefaultCategory) {
			_defaultCategoryManager.removeDefaultCategory(LanguageUtils.toLanguageCode(languagePair.firstLanguage), LanguageUtils.toLanguageCode(languagePair.secondLanguage))
			_defaultCategoryManager.addDefaultCategory(LanguageUtils.toLanguageCode(languagePair.firstLanguage), LanguageUtils.toLanguageCode(languagePair.secondLanguage), category)
		} else {
			val defaultCategory = getDefaultCategoryForAdding(languagePair)
			defaultCategory?.let {
				if (category.id == it.id) {
					_defaultCategoryManager.removeDefaultCategory(LanguageType.getById((languagePair.firstLanguage as LanguageType).id),
						LanguageType.getById((languagePair.secondLanguage as LanguageType).id))
				}
			}
		}
	}

	/**
	 * Every subscription is registered with add and runs in scope. Signals sent before onInit runs
	 * reach none of these handlers.
	 */
	override fun onInit() {

		add(_userCategoryModel.userCategorySignal.subscribe({ information: UserCategoryModel.InputInfo? ->
			invokeOnInit(this, information)
		}, scope))

		// Getting and normalizing data models
		add(
			_mainModel.addNewUserCategorySignal.subscribe({ information ->
				val data = UserCategoryModel.InputInfo.CreateCategory(information)
				// Writing this value triggers the first subscription, which opens the dialog.
				_userCategoryModel.userCategorySignal.value = data
			}, scope))

		add(
			_mainModel.addNewUserSubCategorySignal.subscribe({ information ->
				val data = UserCategoryModel.InputInfo.CreateSubCategory(information.languagePair, information.category)
				_userCategoryModel.userCategorySignal.value = data
			}, scope))

		add(
			_mainModel.editUserCategorySignal.subscribe({ information ->
				val defaultCategory = getDefaultCategoryForAdding(information.languagePair.normalized())

				// The dialog's default flag is true only when a default exists for the pair and
				// its id matches the edited category's id.
				val data = UserCategoryModel.InputInfo.RenameCategory(information.languagePair, information.category,
					(defaultCategory?.let { (it.id == information.category.id) } ?: false))

				_userCategoryModel.userCategorySignal.value = data
			}, scope))

		add(
			_mainModel.editUserSubCategorySignal.subscribe({ information ->
				val data = UserCategoryModel.InputInfo.RenameSubCategory(information.languagePair, information.category)
				_userCategoryModel.userCategorySignal.value = data
			}, scope))

		// Storing transformed (created, modified) models
		add(
			_userCategoryModel.userCategoryCreationSignal.subscribe({ userCategoryOutputInformation ->
				when (userCategoryOutputInformation) {
					is UserCategoryModel.OutputInfo.CreateCategory -> {
						// Create and merge finish asynchronously through createNewCategory, while
						// renames complete within this call. Any other OutputInfo type falls to
						// the empty else and is ignored.
						createUserCategory(userCategoryOutputInformation)
					}
					is UserCategoryModel.OutputInfo.CreateSubCategory -> {
						createUserSubCategory(userCategoryOutputInformation)
					}
					is UserCategoryModel.OutputInfo.MergeCategory -> {
						mergeCategories(userCategoryOutputInformation)
					}
					is UserCategoryModel.OutputInfo.MergeSubCategory -> {
						mergeSubCategories(userCategoryOutputInformation)
					}
					is UserCategoryModel.OutputInfo.RenameCategory -> {
						renameUserCategory(userCategoryOutputInformation)
					}
					is UserCategoryModel.OutputInfo.RenameSubCategory -> {
						renameUserSubCategory(userCategoryOutputInformation)
					}
					else -> {
					}
				}
			}, scope))
	}

	/**
	 * Does nothing; the subscriptions and fields are left as they are.
	 */
	override fun onReset() {
	}
}
