/*
 * Finds stored top categories whose category tree contains any category with its language pair out
 * of order, and rebuilds each one as a new category. Detection runs first over a snapshot of the
 * database's top categories, and recreation runs second. Recreation creates a category through the
 * create-category use case, then deep-copies records and sub categories with the words swapped
 * into ascending language-id order. Originals are deleted only after every recreation attempt, and
 * only when that attempt succeeded. The two list fields carry state across these phases.
 */
package com.syladex.fc.mvp.use_cases

import U2.Clock
import app.util2.Logger
import U2.UseCaseException
import U2.UseCaseResult

import W4.CoroutineScope

import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.ILxMedia
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.base.sqlite.impl.LxMedia
import com.syladex.fc.data_layer.repositories.DatabaseRepository
import com.syladex.fc.domain.use_cases.CreateCategoryUseCase
import com.syladex.fc.domain.value_objects.input_infos.CreateCategoryInputInfo
import com.syladex.fc.mvp.base.BaseUseCase
import com.syladex.fc.statistic.sqlite.IState

import z2.LanguagePosition
import z2.LanguageUtils

/**
 * Runs the repair on the parent coroutine scope handed to the base use case; invoke is the only
 * entry point and calls repairAll.
 */
class RepairWrongStoredCategories constructor(
    private val _databaseRepository: DatabaseRepository,
    private val _databaseFactory: Factory,
    private val _createCategoryUseCase: CreateCategoryUseCase,
    private val _log: Logger,
    parentCoroutineScope: CoroutineScope
): BaseUseCase<UseCaseResult>(parentCoroutineScope) {

    override val TAG: String
        get() = "RepairWrongStoredCategories"

    /**
     * Holds the new top categories made in the current run, and it is what invoke returns.
     */
    private val recreatedCategories: MutableList<IBase> = mutableListOf()
    /**
     * Holds top categories flagged during detection; the same list drives both recreation and
     * deletion, so it must not change between those loops.
     */
    private val wrongStoredTopCategories: MutableList<IBase> = mutableListOf()

    // A category is stored correctly when its first language has the lower id.
    private fun isCategoryCorrectStored(category: IBase): Boolean {
        // Equal ids count as wrong too, so a category whose two languages share an id is always
        // flagged.
        return category.getLanguage(LanguagePosition.FIRST).id < category.getLanguage(LanguagePosition.SECOND).id
    }

    private fun copyMedia(srcMedia: ILxMedia?): LxMedia? {
        return if (srcMedia == null) {
            null
        } else {
            // The cast assumes every clone is the concrete LxMedia type; a different
            // implementation throws ClassCastException here.
            srcMedia.clone(ILxMedia::class.java) as LxMedia
        }
    }

    // Copies the record so that the word with the lower language id ends up first.
    private fun copyRecord(record: IRecord): IRecord {
        val newRecord: IRecord = _databaseFactory.createRecord()

        val langPositionForSourceWord: LanguagePosition
        val langPositionForTargetWord: LanguagePosition
        with(record) {
            val sourceLanguage = getWord(LanguagePosition.FIRST).language
            val targetLanguage = getWord(LanguagePosition.SECOND).language
            // For example, FIRST id 7 and SECOND id 3 take this branch, so the new FIRST slot gets
            // the id-3 word; ids 3 and 7, or equal ids, keep the original order.
            if (sourceLanguage.id > targetLanguage.id) {
                langPositionForSourceWord = LanguagePosition.FIRST
                langPositionForTargetWord = LanguagePosition.SECOND
            } else {
                langPositionForSourceWord = LanguagePosition.SECOND
                langPositionForTargetWord = LanguagePosition.FIRST
            }
        }

        with(newRecord) {
            setWord(
                LanguagePosition.FIRST, copyWord(
                    record.getWord(langPositionForTargetWord)
                )
            )

            setWord(
                LanguagePosition.SECOND, copyWord(
                    record.getWord(langPositionForSourceWord)
                )
            )
            // Creation and update dates are reset to now, while the part of speech and a cloned
            // state come from the source record.
            this.creationDate = Clock.now()
            lastUpdateDate = Clock.now()
            pofs = record.pofs
            this.state = record.state.clone(IState::class.java)

            // Record-wide media is copied as is, while per-position media follows its word, so
            // media stays paired with the same word after a swap.
            if (record.containedMedia())
                this.media = copyMedia(record.media)
            if (record.containedMedia(langPositionForTargetWord))
                setMedia(
                    LanguagePosition.FIRST,
                    copyMedia(record.getMedia(langPositionForTargetWord))
                )
            if (record.containedMedia(langPositionForSourceWord))
                setMedia(
                    LanguagePosition.SECOND,
                    copyMedia(record.getMedia(langPositionForSourceWord))
                )

        }

        return newRecord
    }

    private fun copyWord(
        word: IWord,
    ): IWord =
        word.clone(IWord::class.java).apply {
            // The update date is set from the fresh creation date so both stamps match exactly,
            // rather than being taken from a second clock read.
            this.creationDate = Clock.now()
            this.lastUpdateDate = this.creationDate
        }

    private suspend fun createNewCategory(category: IBase): UseCaseResult {
        // Keys are language codes; if both languages give the same code, mapOf keeps only the
        // second name.
        val nameToLanguages =
            mapOf(
                LanguageUtils.getCode(category.getLanguage(LanguagePosition.FIRST))
                    to category.getName(LanguagePosition.FIRST),
                LanguageUtils.getCode(category.getLanguage(LanguagePosition.SECOND))
                    to category.getName(LanguagePosition.SECOND)
            )

        val inputInfo = CreateCategoryInputInfo(nameToLanguages)
        return when (val result = _createCategoryUseCase.execute(inputInfo)) {
            is UseCaseResult.Success -> {
                val newCategory = result.data as IBase
                // The new category takes the source author, so every caller gets an authored
                // category without setting it again.
                newCategory.author = category.author
                return UseCaseResult.Success(newCategory)
            }

            is UseCaseResult.Failure -> {
                result
            }
        }
    }

    private suspend fun recreateWrongStoredCategory(category: IBase): UseCaseResult {
        return when (val result = createNewCategory(category)) {
            is UseCaseResult.Success -> {
                val newCategory = result.data as IBase
                // Records and sub categories are attached only after the category exists; a failed
                // copy returns that failure, but the created category is not removed here.
                when (val copyResult = copyCategory(category, newCategory)) {
                    is UseCaseResult.Success -> {
                        UseCaseResult.Success(newCategory)
                    }

                    is UseCaseResult.Failure -> {
                        copyResult
                    }
                }
            }

            is UseCaseResult.Failure -> {
                result
            }
        }
    }

    private suspend fun copySubCategory(srcSubCategory: IBase): UseCaseResult {

        return when (val result = createNewCategory(srcSubCategory)) {
            is UseCaseResult.Success -> {
                var subCategory = result.data as IBase
                subCategory.author = srcSubCategory.author

                // Each record is added to its parent before it is saved, matching the order used
                // for top-level records in copyCategory.
                for (i in 0 until srcSubCategory.recordSize) {
                    val record = srcSubCategory.getRecord(i)
                    val newRecord = copyRecord(record)
                    subCategory.addRecord(newRecord)
                    newRecord.save()
                }

                for (i in srcSubCategory.subCategories) {
                    // Recursion follows the tree depth; the first failed child stops the loop and
                    // its failure goes straight up, while copies already saved stay.
                    when (val copyResult = copySubCategory(i)) {
                        is UseCaseResult.Success -> {
                            val newSubCategory = copyResult.data as IBase
                            subCategory.addSubCategory(newSubCategory)
                            newSubCategory.save()
                        }

                        is UseCaseResult.Failure -> {
                            return copyResult
                        }
                    }
                }

                // Statistics are recalculated only after all records and nested sub categories are
                // attached, so they reflect the full copied subtree.
                subCategory.recalculateStatistic(true)
                return UseCaseResult.Success(subCategory)
            }

            is UseCaseResult.Failure -> {
                result
            }
        }
    }

    private suspend fun copyCategory(
        oldCategory: IBase,
        newCategory: IBase
    ): UseCaseResult {
        for (rec in oldCategory.records) {
            val copyRecord = copyRecord(rec)
            newCategory.addRecord(copyRecord)
            copyRecord.save()
        }


        for (subcategory in oldCategory.subCategories) {
            when (val result = copySubCategory(subcategory)) {
                is UseCaseResult.Success -> {
                    val copySubCategory = result.data as IBase
                    newCategory.addSubCategory(copySubCategory)
                    copySubCategory.save()
                }
                is UseCaseResult.Failure -> {
                    // The underlying sub category failure is replaced by this generic exception,
                    // so its detail does not reach the caller.
                    return UseCaseResult.Failure(UseCaseException("Cannot copy sub category"))
                }
            }
        }

        return UseCaseResult.Success(Unit)
    }

    private fun checkCategoryForCorrectStoring(category: IBase): Boolean {
        var isCorrect = isCategoryCorrectStored(category)
        if (isCorrect) {
            // Sub categories are checked only when the parent is correct; one wrong descendant
            // marks the whole top category, so its entire tree is rebuilt.
            for (subcategory in category.subCategories) {
                isCorrect = checkCategoryForCorrectStoring(subcategory) && isCorrect
            }
        }
        return isCorrect
    }

    private suspend fun repairAll() {
        // Both fields survive between invocations, so they are emptied first; otherwise a second
        // run would return and delete stale entries.
        wrongStoredTopCategories.clear()
        recreatedCategories.clear()

        val categoriesList = mutableListOf<IBase>()
        // Throws NullPointerException if the repository has no loaded database.
        categoriesList.addAll(_databaseRepository.getEntireDataBase()!!.entireDataBase.bases)

        for (category in categoriesList) {
            val topCategoryIsCorrect = checkCategoryForCorrectStoring(category)
            if (!topCategoryIsCorrect) {
                wrongStoredTopCategories.add(category)
            }
        }

        val failedTopCategories = mutableListOf<IBase>()
        if (wrongStoredTopCategories.isNotEmpty())
        {
            for (category in wrongStoredTopCategories) {
                when (val result = recreateWrongStoredCategory(category)) {
                    is UseCaseResult.Success -> {
                        val newCategory = result.data as IBase
                        recreatedCategories.add(newCategory)
                        // The new category is saved before it is registered with the in-memory
                        // database.
                        newCategory.save()

                        val entireDatabase = _databaseRepository.getEntireDataBase()
                        entireDatabase?.addBase(newCategory)
                    }
                    is UseCaseResult.Failure -> {
                        // a category that could not be recreated is kept
                        failedTopCategories.add(category)
                    }
                }
            }
        }

        // Deletion waits until every recreation has been tried. A category whose recreation failed
        // is kept, so no data is lost without a replacement.
        for (category in wrongStoredTopCategories) {
            if (!failedTopCategories.contains(category)) {
                category.delete()
            }
        }
    }

    override suspend fun invoke(): UseCaseResult {
        repairAll()
        // The returned list is the field itself, so a later invoke clears and refills the same
        // instance.
        return UseCaseResult.Success(recreatedCategories)
    }
}
