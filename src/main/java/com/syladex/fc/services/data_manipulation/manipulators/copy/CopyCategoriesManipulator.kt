/*
 * Deep-copies a list of source categories, with their records, words, media and nested
 * subcategories, into a chosen destination, running as a WorkManager coroutine worker. doWork
 * reads the request through CopyCategoriesDataIntent. For each source category, createCategory
 * makes and saves an empty category holding the source's languages, names and author, placed
 * either at the database root or under a given parent. copyCategory then fills it with freshly
 * built records and recursively rebuilt subcategories. Every new entity gets the current UTC date
 * as both creation and last-update date, and progress is sized from the source record counts plus
 * one closing step.
 */
package com.syladex.fc.services.data_manipulation.manipulators.copy

import android.content.Context

import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters

import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.ILxMedia
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.domain.value_objects.infos.DataCategoryInfo
import com.syladex.fc.services.data_manipulation.intents.copy.CopyCategoriesDataIntent
import com.syladex.fc.services.data_manipulation.manipulators.GeneralManipulator
import com.syladex.fc.statistic.sqlite.IState

import app.util2.UTC_ZONE
import app.util2.currentDate

import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import com.syladex.fc.base.sqlite.IndexType.FIRST
import com.syladex.fc.base.sqlite.IndexType.SECOND

class CopyCategoriesManipulator(context: Context, params: WorkerParameters) :
    GeneralManipulator(context, params) {

    /**
     * Fills a destination that already exists. Each direct record of the source is rebuilt by
     * generateNewRecord, and each subcategory is rebuilt whole by generateNewSubCategory,
     * attached, then saved; the caller saves dstCategory itself afterwards.
     */
    private fun copyCategory(dstCategory: IBase, srcCategory: IBase) {
        for (record in srcCategory.getRecords()) {
            dstCategory.addRecord(generateNewRecord(record))
        }
        for (subCategory in srcCategory.getSubCategories()) {
            val newCategory = generateNewSubCategory(subCategory)
            dstCategory.addSubCategory(newCategory)
            newCategory.save()
        }

    }

    /**
     * A null media stays null, so callers can pass a missing media without a check.
     */
    private fun copyMedia(media: ILxMedia?): ILxMedia? {
        return media?.clone(ILxMedia::class.java)
    }

    /**
     * The sealed type picks the placement: Root puts the new category at the top of the database,
     * while Regular nests it under the wrapped category. The result is already saved and attached
     * but holds no records yet.
     */
    private fun createCategory(
        parentCategoryInfo: DataCategoryInfo,
        categoryForCopying: IBase
    ): IBase {
        return when (parentCategoryInfo) {
            is DataCategoryInfo.Root -> createTopCategory(categoryForCopying)
            is DataCategoryInfo.Regular -> createSubCategory(
                parentCategoryInfo.category,
                categoryForCopying
            )
        }
    }

    /**
     * Copies only the header of categoryForCopying (languages, names, author), not its records or
     * children. The parent is set and the category saved before it is added to parentCategory's
     * subcategories.
     */
    private fun createSubCategory(parentCategory: IBase, categoryForCopying: IBase): IBase {
        val zone = UTC_ZONE
        val creationDate = zone.currentDate()
        val category = Factory.getFactory().createBase()
        category.setLanguage(FIRST, categoryForCopying.getLanguage(FIRST))
        category.setLanguage(SECOND, categoryForCopying.getLanguage(SECOND))
        category.setName(FIRST, categoryForCopying.getName(FIRST))
        category.setName(SECOND, categoryForCopying.getName(SECOND))
        category.author = categoryForCopying.author
        category.creationDate = creationDate
        category.lastUpdateDate = creationDate
        category.parent = parentCategory
        category.save()
        parentCategory.addSubCategory(category)
        return category
    }

    /**
     * Same header copy as createSubCategory but with no parent; the saved category is registered
     * directly with _entireDatabase instead.
     */
    private fun createTopCategory(categoryForCopying: IBase): IBase {
        val zone = UTC_ZONE
        val creationDate = zone.currentDate()
        val category = Factory.getFactory().createBase()
        category.setLanguage(FIRST, categoryForCopying.getLanguage(FIRST))
        category.setLanguage(SECOND, categoryForCopying.getLanguage(SECOND))
        category.setName(FIRST, categoryForCopying.getName(FIRST))
        category.setName(SECOND, categoryForCopying.getName(SECOND))
        category.author = categoryForCopying.author
        category.creationDate = creationDate
        category.lastUpdateDate = creationDate
        category.save()
        _entireDatabase.addBase(category)
        return category
    }

    /**
     * Builds a record that is not yet attached anywhere: both words are rebuilt, pofs is carried
     * over and state is cloned. Creation and last-update dates are the current UTC date rather
     * than the source's.
     */
    private fun generateNewRecord(record: IRecord): IRecord {
        val newRecord = Factory.getFactory().createRecord()
        val zone = UTC_ZONE
        val creationDate = zone.currentDate()
        newRecord.setWord(FIRST, generateNewWord(record.getWord(FIRST)))
        newRecord.setWord(SECOND, generateNewWord(record.getWord(SECOND)))
        newRecord.creationDate = creationDate
        newRecord.lastUpdateDate = creationDate
        newRecord.pofs = record.pofs
        newRecord.state = record.state.clone(IState::class.java)
        // The general media and each per-side media are copied independently, each only when the
        // source reports it present, so absent media stay unset on the copy.
        if (record.containedMedia()) {
            newRecord.setMedia(copyMedia(record.getMedia()))
        }
        for (side in LanguageSide.entries) {
            if (record.containedMedia(side)) {
                newRecord.setMedia(side, copyMedia(record.getMedia(side)))
            }
        }
        return newRecord
    }

    /**
     * Recursive, so a subtree of any depth is reproduced: records are walked by index and each
     * child is rebuilt by this same method. Statistics are recalculated only after all records and
     * children are in place. Nothing here calls save.
     */
    private fun generateNewSubCategory(category: IBase): IBase {
        val newCategory = Factory.getFactory().createBase()
        val zone = UTC_ZONE
        val creationDate = zone.currentDate()
        newCategory.setLanguage(FIRST, category.getLanguage(FIRST))
        newCategory.setLanguage(SECOND, category.getLanguage(SECOND))
        newCategory.author = category.author
        newCategory.creationDate = creationDate
        newCategory.lastUpdateDate = creationDate
        newCategory.setName(FIRST, category.getName(FIRST))
        newCategory.setName(SECOND, category.getName(SECOND))
        for (recordIndex in 0 until category.getRecordSize()) {
            val record = category.getRecord(recordIndex)
            newCategory.addRecord(generateNewRecord(record))
        }
        for (subCategory in category.getSubCategories()) {
            newCategory.addSubCategory(generateNewSubCategory(subCategory))
        }
        newCategory.recalculateStatistic(true)
        return newCategory
    }

    /**
     * Field-by-field copy into a new factory word; genders is assigned straight from the source
     * word.
     */
    private fun generateNewWord(word: IWord): IWord {
        val newWord = Factory.getFactory().createWord()
        newWord.word = word.word
        newWord.comment = word.comment
        newWord.sample = word.sample
        newWord.transcription = word.transcription
        newWord.genders = word.genders
        return newWord
    }

    override suspend fun doWork(): Result {
        return try {
            // The inputData on the right is the worker's input Data; from here on the local of the
            // same name shadows it.
            val inputData = CopyCategoriesDataIntent(inputData, _entireDatabase)
            // An invalid request fails before progress is started, so no progress is ever reported
            // for it.
            if (!inputData.isDataValid()) {
                _log.warning("CopyCategoriesManipulator::doWork input data is not valid")
                return Result.failure()
            }
            // Example: sources with getRecordSize(true) of 3 and 5 give start(9); after each
            // category its own count is added (3, then 5), and the final addItems(1) brings
            // progress to 9.
            val allRecords = inputData.srcCategories.map { it.getRecordSize(true) }.sum()
            // one extra step for finishing up
            _progressUpdater.start(allRecords + 1)
            for (category in inputData.srcCategories) {
                val newCategory = createCategory(inputData.dstCategory, category)
                if (newCategory != null) {
                    copyCategory(newCategory, category)
                    newCategory.save()
                }
                // Progress moves by the whole category's count at once, only after that category
                // is fully copied.
                _progressUpdater.addItems(category.getRecordSize(true))
                // Reset and recalculation run after copyCategory so they operate on the copied
                // content.
                newCategory.resetCurrentWindow()
                newCategory.recalculateStatistic(true)
            }
            // A Regular destination parent is reset and recalculated once, after every copied
            // category has been attached to it.
            if (inputData.dstCategory is DataCategoryInfo.Regular) {
                (inputData.dstCategory as DataCategoryInfo.Regular).category.resetCurrentWindow()
                (inputData.dstCategory as DataCategoryInfo.Regular).category.recalculateStatistic(true)
            }
            _progressUpdater.addItems(1)
            return Result.success()
        } catch (e: Exception) {
            // Any exception is logged and turned into a failure result; copies already saved
            // before the error are left in place by this method.
            _log.error("CopyCategoriesManipulator::doWork exception: $e", e)
            return Result.failure()
        }
    }
}
