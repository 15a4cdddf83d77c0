/*
 * Moves whole categories to another place in the data tree by deep-copying each source and then
 * deleting it, run as a background WorkManager job. doWork reads a MoveCategoriesDataIntent and
 * builds one copy per source through createCategory, which attaches the copy either at the
 * database's top level or under a chosen parent. copyCategory then fills that copy. Records and
 * nested subcategories are rebuilt from new factory objects by generateNewRecord, generateNewWord
 * and the recursive generateNewSubCategory. Progress is counted in records, and the sources are
 * removed only in a final pass after the copying pass.
 */
package com.syladex.fc.services.data_manipulation.manipulators.move

import android.content.Context
import androidx.work.WorkerParameters
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.util2.currentDate
import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.ILxMedia
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.domain.value_objects.infos.DataCategoryInfo
import com.syladex.fc.services.data_manipulation.intents.move.MoveCategoriesDataIntent
import com.syladex.fc.services.data_manipulation.manipulators.GeneralManipulator
import com.syladex.fc.statistic.sqlite.IState
import androidx.work.ListenableWorker.Result.Failure
import androidx.work.ListenableWorker.Result.Success

class MoveCategoriesManipulator(context: Context, params: WorkerParameters) : GeneralManipulator(context, params) {

    /**
     * Fills a copy that already exists. Records are appended in the order the source lists them,
     * and each nested subcategory is deep-copied and saved right after it is attached to
     * dstCategory.
     */
    private fun copyCategory(dstCategory: IBase, srcCategory: IBase) {
        for (rec in srcCategory.records) {
            dstCategory.addRecord(generateNewRecord(rec))
        }

        for (cat in srcCategory.subCategories) {
            val newCategory = generateNewSubCategory(cat)
            dstCategory.addSubCategory(newCategory)
            newCategory.save()
        }
    }

    private fun copyMedia(srcMedia: ILxMedia?): ILxMedia? {
        return srcMedia?.clone(ILxMedia::class.java)
    }

    /**
     * A Root destination puts the copy at the top level of the database, and a Regular destination
     * puts it under the chosen parent category; in both cases the result is already saved and
     * attached when it returns.
     */
    private fun createCategory(parentCategory: DataCategoryInfo, categoryForCopying: IBase): IBase {
        return when (parentCategory) {
            is DataCategoryInfo.Root -> createTopCategory(categoryForCopying)
            is DataCategoryInfo.Regular -> createSubCategory(parentCategory.category, categoryForCopying)
        }
    }

    /**
     * Unlike generateNewSubCategory, this keeps the source's creation and last-update dates.
     * Records and subcategories are not copied here; copyCategory adds them afterwards.
     */
    private fun createSubCategory(parentCategory: IBase, categoryForCopying: IBase): IBase {
        val newCategory = Factory.getFactory().createBase()

        newCategory.setLanguage(LanguageSide.FIRST, categoryForCopying.getLanguage(LanguageSide.FIRST))
        newCategory.setLanguage(LanguageSide.SECOND, categoryForCopying.getLanguage(LanguageSide.SECOND))
        newCategory.setName(LanguageSide.FIRST, categoryForCopying.getName(LanguageSide.FIRST))
        newCategory.setName(LanguageSide.SECOND, categoryForCopying.getName(LanguageSide.SECOND))
        newCategory.author = categoryForCopying.author
        newCategory.creationDate = categoryForCopying.creationDate
        newCategory.lastUpdateDate = categoryForCopying.lastUpdateDate

        newCategory.parent = parentCategory
        // Saved before being added to the parent, so it is already stored when the parent links
        // it.
        newCategory.save()

        parentCategory.addSubCategory(newCategory)
        return newCategory
    }

    private fun createTopCategory(categoryForCopying: IBase): IBase {
        val newCategory = Factory.getFactory().createBase()

        newCategory.setLanguage(LanguageSide.FIRST, categoryForCopying.getLanguage(LanguageSide.FIRST))
        newCategory.setLanguage(LanguageSide.SECOND, categoryForCopying.getLanguage(LanguageSide.SECOND))
        newCategory.setName(LanguageSide.FIRST, categoryForCopying.getName(LanguageSide.FIRST))
        newCategory.setName(LanguageSide.SECOND, categoryForCopying.getName(LanguageSide.SECOND))
        newCategory.author = categoryForCopying.author
        newCategory.creationDate = categoryForCopying.creationDate
        newCategory.lastUpdateDate = categoryForCopying.lastUpdateDate

        newCategory.save()

        // A top-level copy has no parent, so it is registered with the whole database instead of
        // with a category.
        _entireDatabase.addBase(newCategory)
        return newCategory
    }

    /**
     * Builds a record that shares no word objects with the source. Its dates are reset to now,
     * while pofs carries over and the state is cloned.
     */
    private fun generateNewRecord(record: IRecord): IRecord {
        val newRecord = Factory.getFactory().createRecord()
        newRecord.setWord(LanguageSide.FIRST, generateNewWord(record.getWord(LanguageSide.FIRST)))
        newRecord.setWord(LanguageSide.SECOND, generateNewWord(record.getWord(LanguageSide.SECOND)))

        newRecord.creationDate = currentDate()
        newRecord.lastUpdateDate = currentDate()
        newRecord.pofs = record.pofs
        newRecord.state = record.state.clone(IState::class.java)

        // Media on the record as a whole and media on each language side are copied separately;
        // copyMedia passes a null source through as null.
        if (record.containedMedia()) {
            newRecord.media = copyMedia(record.media)
        }

        for (side in LanguageSide.entries) {
            if (record.containedMedia(side)) {
                newRecord.setMedia(side, copyMedia(record.getMedia(side)))
            }
        }
        return newRecord
    }

    /**
     * Recursively deep-copies a nested category and stamps the copy and its descendants with the
     * current date. Statistics are recalculated only after all records and children are in place,
     * so they cover the whole subtree.
     */
    private fun generateNewSubCategory(srcSubCategory: IBase): IBase {
        val subCategory = Factory.getFactory().createBase()
        subCategory.setLanguage(LanguageSide.FIRST, srcSubCategory.getLanguage(LanguageSide.FIRST))
        subCategory.setLanguage(LanguageSide.SECOND, srcSubCategory.getLanguage(LanguageSide.SECOND))
        subCategory.author = srcSubCategory.author
        subCategory.creationDate = currentDate()
        subCategory.lastUpdateDate = currentDate()
        subCategory.setName(LanguageSide.FIRST, srcSubCategory.getName(LanguageSide.FIRST))
        subCategory.setName(LanguageSide.SECOND, srcSubCategory.getName(LanguageSide.SECOND))

        for (index in 0 until srcSubCategory.recordSize) {
            val rec = srcSubCategory.getRecord(index)
            subCategory.addRecord(generateNewRecord(rec))
        }

        for (cat in srcSubCategory.subCategories) {
            subCategory.addSubCategory(generateNewSubCategory(cat))
        }

        subCategory.recalculateStatistic(true)
        return subCategory
    }

    /**
     * Copies the text fields and genders one by one into a new word; nothing else on the source
     * word is carried over.
     */
    private fun generateNewWord(word: IWord): IWord {
        val newWord = Factory.getFactory().createWord()
        newWord.setWord(word.word)
        newWord.setComment(word.comment)
        newWord.setSample(word.sample)
        newWord.setTranscription(word.transcription)
        newWord.setGenders(word.genders)
        return newWord
    }

    /**
     * The progress total is twice the source record count plus two: one pass copies, one pass
     * deletes, and one step follows each pass. For example, sources holding 10 and 5 records give
     * start(32), then 15 steps while copying, 1, 15 while deleting, and 1.
     */
    override suspend fun doWork(): androidx.work.ListenableWorker.Result {
        try {
            val data: MoveCategoriesDataIntent = MoveCategoriesDataIntent(inputData, _entireDatabase)
            if (data.isDataValid()) {
                val totalScanRecords = data.srcCategories.sumOf { categoryForCopying -> categoryForCopying.getRecordSize(true) }
                _progressUpdater.start(totalScanRecords * 2 + 2)

                for (categoryForCopying in data.srcCategories) {
                    // generate new category (category - list of records + subCategories)
                    val newCategory = createCategory(data.dstCategory, categoryForCopying)
                    if (newCategory != null) {
                        copyCategory(newCategory, categoryForCopying)

                        newCategory.save()
                    }
                    _progressUpdater.addItems(categoryForCopying.getRecordSize(true))
                    // Each source's window and statistics are refreshed right after its copy is
                    // made, before the sources are deleted further down.
                    categoryForCopying.resetCurrentWindow()
                    categoryForCopying.recalculateStatistic(true)
                }
                _progressUpdater.addItems(1)
                when (data.dstCategory) {
                    is DataCategoryInfo.Regular -> {
                        // Only a Regular destination has an existing category that gained
                        // children, so only it gets its window reset and statistics recalculated.
                        data.dstCategory.category.resetCurrentWindow()
                        data.dstCategory.category.recalculateStatistic(true)
                    }
                    else -> {}
                }
                // Sources are deleted only after every copy is saved and the destination is
                // recalculated. An exception before this point leaves the sources intact and
                // returns Failure.
                for (categoryForCopying in data.srcCategories) {
                    _progressUpdater.addItems(categoryForCopying.getRecordSize(true))
                    categoryForCopying.delete()
                }
                _progressUpdater.addItems(1)
                return Success()
            } else {
                // Invalid input is logged and falls through to Failure without touching any data.
                _log.warn("MergeCategoriesManipulator::doWork input data is not valid")
            }
        } catch (ex: Exception) {
            // Any exception ends the job with Failure, and categories copied and saved before it
            // stay in place.
            _log.error("MergeCategoriesManipulator::doWork exception: $ex", ex)
        }
        return Failure()
    }
}
