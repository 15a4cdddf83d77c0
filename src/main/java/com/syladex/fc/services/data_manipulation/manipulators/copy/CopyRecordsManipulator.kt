/*
 * Copies a selection of loose records and subcategories into a destination category or the
 * database root, running as a WorkManager coroutine worker. doWork decodes the request with
 * CopyRecordsDataIntent, sizes the progress, then attaches fresh copies. generateNewRecord
 * rebuilds a record with new words, a cloned state and copied media, and generateNewCategory
 * rebuilds a whole subcategory tree through it. Loose records are copied only when the destination
 * is a Regular category; with a Root destination they are neither counted nor copied. New entities
 * get the current UTC date for both creation and last update.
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
import com.syladex.fc.services.data_manipulation.intents.copy.CopyRecordsDataIntent
import com.syladex.fc.services.data_manipulation.manipulators.GeneralManipulator
import com.syladex.fc.statistic.sqlite.IState

import app.util2.UTC_ZONE
import app.util2.currentDate

import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import com.syladex.fc.base.sqlite.IndexType.FIRST
import com.syladex.fc.base.sqlite.IndexType.SECOND

class CopyRecordsManipulator(context: Context, params: WorkerParameters) :
    GeneralManipulator(context, params) {

    private fun copyMedia(media: ILxMedia?): ILxMedia? {
        return media?.clone(ILxMedia::class.java)
    }

    /**
     * Recursive deep copy of a category: languages, names and author are copied, each record is
     * rebuilt by index, and each child is rebuilt by this same method. Statistics are recalculated
     * once the subtree is complete. Saving is left to the caller.
     */
    private fun generateNewCategory(category: IBase): IBase {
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
            newCategory.addSubCategory(generateNewCategory(subCategory))
        }
        newCategory.recalculateStatistic(true)
        return newCategory
    }

    /**
     * Produces an unattached copy with new words, the source pofs, a cloned state and fresh
     * timestamps. Media are copied only where the source reports them present, both the general
     * media and the media of every IndexType side.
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
     * Copies the five word fields onto a new factory word; genders is assigned straight from the
     * source.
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
            // The right-hand inputData is the worker's input Data, which the new local then
            // shadows.
            val inputData = CopyRecordsDataIntent(inputData, _entireDatabase)
            if (!inputData.isDataValid()) {
                _log.warning("CopyRecordsManipulator::doWork input data is not valid")
                return Result.failure()
            }
            // one extra step for finishing up
            val allRecordsToCopying = (if (inputData.dstCategory is DataCategoryInfo.Regular) {
                // Example: a Regular destination with 2 loose records and one subcategory whose
                // getRecordSize(true) is 4 gives 2+4+1=7. With a Root destination the same
                // selection gives 4+1=5, because loose records are left out.
                inputData.srcRecords.size + inputData.srcSubCategories
                    .map { it.getRecordSize(true) }.sum()
            } else {
                inputData.srcSubCategories.map { it.getRecordSize(true) }.sum()
            }) + 1

            _progressUpdater.start(allRecordsToCopying)

            if (inputData.dstCategory is DataCategoryInfo.Regular) {
                for (record in inputData.srcRecords) {
                    // Each copied record is attached to the destination before it is saved, and
                    // progress advances by one per record.
                    val recordForCopy = generateNewRecord(record)
                    (inputData.dstCategory as DataCategoryInfo.Regular).category.addRecord(recordForCopy)
                    recordForCopy.save()
                    _progressUpdater.addItems(1)
                }
            }
            // Root copies are registered with _entireDatabase, while Regular copies become
            // children of the destination. In both cases the new tree is saved after attaching,
            // and progress advances by the source subcategory's full record count.
            when(inputData.dstCategory) {
                is DataCategoryInfo.Root -> {
                    for (subCategory in inputData.srcSubCategories) {
                        val newCategory = generateNewCategory(subCategory)
                        _entireDatabase.addBase(newCategory)
                        newCategory.save()
                        _progressUpdater.addItems(subCategory.getRecordSize(true))
                    }
                }

                is DataCategoryInfo.Regular -> {
                    for (subCategory in inputData.srcSubCategories) {
                        val newCategory = generateNewCategory(subCategory)
                        (inputData.dstCategory as DataCategoryInfo.Regular).category.addSubCategory(newCategory)
                        newCategory.save()
                        _progressUpdater.addItems(subCategory.getRecordSize(true))
                    }
                }
            }
            // The closing step that matches the +1 added when sizing progress.
            _progressUpdater.addItems(1)
            // Reset and recalculation come after all records and subcategories are attached, so
            // they cover the copied items.
            if (inputData.dstCategory is DataCategoryInfo.Regular) {
                (inputData.dstCategory as DataCategoryInfo.Regular).category.resetCurrentWindow()
                (inputData.dstCategory as DataCategoryInfo.Regular).category.recalculateStatistic(true)
            }
            return Result.success()
        } catch (e: Exception) {
            // Any exception is logged and reported as failure; items saved before it are left in
            // place by this method.
            _log.error("CopyRecordsManipulator::doWork exception: $e", e)
            return Result.failure()
        }
    }
}
