/*
 * Repairs categories whose language sides are stored in the wrong order. repairAll collects every
 * top-level category in which any category of its tree fails the rank check and rebuilds each one
 * through CreateCategoryUseCase. It copies records with their words reordered so that the side
 * with the higher language rank lands on SECOND. Subcategories are copied recursively and saved,
 * each replacement is added to the database, and each original is deleted once all rebuilds are
 * done. invoke runs this and returns the list of replacements.
 */
package com.syladex.fc.domain.use_cases

import com.syladex.fc.app.base.BaseUseCase
import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.ILxMedia
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.base.sqlite.impl.LxMedia
import com.syladex.fc.data.repositories.DatabaseRepository
import com.syladex.fc.domain.value_objects.input_infos.CreateCategoryInputInfo
import com.syladex.fc.statistic.sqlite.IState
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import app.util2.currentDate
import com.syladex.core.languages.LanguageType
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import kotlinx.coroutines.CoroutineScope
import utils.LanguageUtils.toLanguageCode

class RepairWrongStoredCategories(
    databaseRepository: DatabaseRepository,
    databaseFactory: Factory,
    createCategoryUseCase: CreateCategoryUseCase,
    log: Logger,
    parentCoroutineScope: CoroutineScope
) : BaseUseCase<Result>(parentCoroutineScope) {

    private val _log: Logger = log
    private val _databaseRepository: DatabaseRepository = databaseRepository
    private val _databaseFactory: Factory = databaseFactory
    private val _createCategoryUseCase: CreateCategoryUseCase = createCategoryUseCase

    override val TAG: String
        get() = "RepairWrongStoredCategories"

    /**
     * Both lists are filled by repairAll and cleared at its start, so they only reflect the latest
     * run; recreatedCategories is the list that invoke returns.
     */
    private val wrongStoredTopCategories = mutableListOf<IBase>()
    private val recreatedCategories = mutableListOf<IBase>()

    private suspend fun createNewCategory(category: IBase): Result {
        // Both names are keyed by toLanguageCode. If both sides give the same key, the SECOND name
        // overwrites the FIRST and the map holds one entry.
        val map = mutableMapOf<LanguageType, String>()
        val language1 = category.getLanguage(LanguageSide.FIRST);
        map[toLanguageCode(language1)] = category.getName(LanguageSide.FIRST)
        val language2 = category.getLanguage(LanguageSide.SECOND);
        map[toLanguageCode(language2)] = category.getName(LanguageSide.SECOND)
        val inputInfo = CreateCategoryInputInfo(map)
        // On success the created object is cast to IBase and takes the source category's author; a
        // failure from the create use case is passed back unchanged.
        when (val createResult = _createCategoryUseCase.execute(inputInfo)) {
            is Success -> {
                // set author
                (createResult.value as IBase).author = category.author

                return Success(createResult.value)
            }
            is FailureResult -> {
                return createResult
            }
        }
    }

    /**
     * A category counts as correctly stored only when its SECOND language ranks strictly higher
     * than its FIRST. Equal ranks count as wrong.
     */
    private fun isCategoryCorrectStored(category: IBase): Boolean {
        val language1 = category.getLanguage(LanguageSide.FIRST)
        val language2 = category.getLanguage(LanguageSide.SECOND)
        return language2.rank > language1.rank
    }

    /**
     * Walks the tree depth-first and stops at the first wrong category, because the return inside
     * the inline forEach leaves the whole function. Example: root correct, first child wrong, then
     * at the second child it returns false without checking further. If the last child is the
     * wrong one, the loop simply ends with false.
     */
    private fun checkCategoryForCorrectStoring(category: IBase): Boolean {
        var isAllCorrect: Boolean = isCategoryCorrectStored(category)
        if (isAllCorrect) {
            category.subCategories.forEach { subCategory ->
                if (isAllCorrect) {
                    isAllCorrect = checkCategoryForCorrectStoring(subCategory)
                } else {
                    return isAllCorrect
                }
            }
        }
        return isAllCorrect
    }

    /**
     * The clone gets fresh dates, and lastUpdateDate reuses the same value so creation and update
     * times are equal.
     */
    private fun copyWord(word: IWord): IWord {
        val wordClone: IWord = word.clone(IWord::class.java);
        wordClone.creationDate = currentDate()
        wordClone.lastUpdateDate = wordClone.creationDate

        return wordClone
    }

    private fun copyRecord(record: IRecord): IRecord {
        val newRecord: IRecord = _databaseFactory.createRecord()

        val language1 = record.getWord(LanguageSide.FIRST).getLanguage()
        val language2 = record.getWord(LanguageSide.SECOND).getLanguage()

        // Example: FIRST rank 3, SECOND rank 1 gives upper FIRST and bottom SECOND, so the new
        // record's FIRST holds the rank-1 word and its SECOND holds the rank-3 word. With equal
        // ranks the else branch keeps the original order.
        val upperLanguageSide: LanguageSide
        val bottomLanguageSide: LanguageSide
        if (language1.rank > language2.rank) {
            upperLanguageSide = LanguageSide.FIRST
            bottomLanguageSide = LanguageSide.SECOND
        } else {
            upperLanguageSide = LanguageSide.SECOND
            bottomLanguageSide = LanguageSide.FIRST
        }

        val bottomWord = record.getWord(bottomLanguageSide)
        newRecord.setWord(LanguageSide.FIRST, copyWord(bottomWord))
        val upperWord = record.getWord(upperLanguageSide)
        newRecord.setWord(LanguageSide.SECOND, copyWord(upperWord))
        newRecord.creationDate = currentDate()
        newRecord.lastUpdateDate = currentDate()
        newRecord.pofs = record.pofs
        // The learning state is cloned rather than shared, so the new record keeps the old
        // progress and the old record can be deleted later.
        newRecord.state = record.state.clone(IState::class.java)

        // Record-wide media is copied as is, while per-side media follows its word to the swapped
        // side.
        if (record.containedMedia()) {
            newRecord.setMedia(copyMedia(record.media))
        }

        if (record.containedMedia(bottomLanguageSide)) {
            newRecord.setMedia(LanguageSide.FIRST, copyMedia(record.getMedia(bottomLanguageSide)))
        }

        if (record.containedMedia(upperLanguageSide)) {
            newRecord.setMedia(LanguageSide.SECOND, copyMedia(record.getMedia(upperLanguageSide)))
        }

        return newRecord
    }

    /**
     * A null source gives null; otherwise the clone is cast to LxMedia.
     */
    private fun copyMedia(srcMedia: ILxMedia?): LxMedia? {
        srcMedia?.let {
            return srcMedia.clone(ILxMedia::class.java) as LxMedia
        }

        return null;
    }

    /**
     * Records are attached to the new category before each save. A failed subcategory stops the
     * loop, and the records and subcategories already copied stay attached to newCategory.
     */
    private suspend fun copyCategory(oldCategory: IBase, newCategory: IBase): Result {
        oldCategory.records.forEach { record ->
            val copiedRecord = copyRecord(record)
            newCategory.addRecord(copiedRecord)
            copiedRecord.save()
        }

        oldCategory.subCategories.forEach { oldSubCategory ->
            when (val subCategoryResult = copySubCategory(oldSubCategory)) {
                is Success -> {
                    val subCategory = subCategoryResult.value as IBase
                    newCategory.addSubCategory(subCategory)
                    subCategory.save()
                }
                is FailureResult -> return FailureResult(ErrorDetails("Cannot copy sub category"))
            }
        }

        return Success(Unit)
    }

    private suspend fun copySubCategory(srcSubCategory: IBase): Result {
        // Each subcategory is rebuilt as a new category, so its names also pass through the
        // language-keyed map in createNewCategory.
        when (val newCategoryResult = createNewCategory(srcSubCategory)) {
            is Success -> {
                val dstSubCategory = newCategoryResult.value as IBase
                // set author
                dstSubCategory.author = srcSubCategory.author
                // The range is empty when recordSize is 0, so no records are copied.
                for (index in 0..srcSubCategory.recordSize - 1) {
                    val record = srcSubCategory.getRecord(index)
                    val copiedRecord = copyRecord(record)
                    dstSubCategory.addRecord(copiedRecord)
                    copiedRecord.save()
                }

                // The recursion goes one level deeper for each nesting level, and the first
                // failure anywhere below is returned upward unchanged.
                srcSubCategory.subCategories.forEach { subCategory ->
                    when (val newSubCategoryResult = copySubCategory(subCategory)) {
                        is Success -> {
                            val dstChildSubCategory = newSubCategoryResult.value as IBase
                            dstSubCategory.addSubCategory(dstChildSubCategory)
                            dstChildSubCategory.save()
                        }
                        is FailureResult -> return newSubCategoryResult
                    }
                }
                // Statistics are recalculated only after all records and child subcategories are
                // attached.
                dstSubCategory.recalculateStatistic(true)
                return Success(dstSubCategory)
            }
            is FailureResult -> return newCategoryResult
        }
    }

    /**
     * Success carries the new root category, already filled with copied records and subcategories
     * but not yet saved or added to the database; repairAll does both.
     */
    private suspend fun recreateWrongStoredCategory(category: IBase): Result {
        when (val newCategoryResult: Result = createNewCategory(category)) {
            is Success -> {
                val newCategory = newCategoryResult.value as IBase
                // copy records and sub categories into new root category
                when (val copyRecordResult: Result = copyCategory(category, newCategory)) {
                    is Success -> {
                        return Success(newCategory)
                    }
                    is FailureResult -> return copyRecordResult
                }
            }
            is FailureResult -> return newCategoryResult
        }
    }

    private suspend fun repairAll() {
        // clear collections
        wrongStoredTopCategories.clear()
        recreatedCategories.clear()

        // The check runs on a copy of the base list taken before any recreated category is added
        // through addBase.
        val entireDataBase = ArrayList<IBase>()
        entireDataBase.addAll(_databaseRepository.getEntireDataBase().bases)

        // gather all incorrectly stored top categories
        entireDataBase.forEach {
            if (!checkCategoryForCorrectStoring(it)) {
                wrongStoredTopCategories.add(it)
            }
        }

        // recreate all incorrect stored top categories (all sub categories are inside too)
        // add them to the top level category base
        val failedTopCategories = mutableListOf<IBase>()
        // Recreation for all wrong categories finishes before any deletion, so every original
        // still exists while it is being copied.
        wrongStoredTopCategories.forEach {
            when (val recreatedCategoryResult = recreateWrongStoredCategory(it)) {
                is Success -> {
                    val recreatedCategory = recreatedCategoryResult.value as IBase
                    // register new category for further processing
                    recreatedCategories.add(recreatedCategory)
                    recreatedCategory.save()
                    // add category to current database
                    _databaseRepository.getEntireDataBase().addBase(recreatedCategory)
                }
                is FailureResult -> {
                    // a category that could not be recreated is skipped and kept
                    failedTopCategories.add(it)
                }
            }
        }

        // Originals are deleted only after the whole recreation loop. Those whose rebuild failed
        // are found in failedTopCategories and kept, so their data is not removed without a
        // replacement.
        wrongStoredTopCategories.forEach {
            // delete incorrect stored category
            if (!failedTopCategories.contains(it)) {
                it.delete()
            }
        }
    }

    /**
     * The result wraps the recreatedCategories field itself, which a later run clears and refills.
     */
    override suspend fun invoke(): Result {
        repairAll()

        return Success(recreatedCategories)
    }
}
