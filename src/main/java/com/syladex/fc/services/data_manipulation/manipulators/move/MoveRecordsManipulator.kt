/*
 * Moves selected records and subcategories out of one source category into a destination, run as a
 * background WorkManager job. doWork reads a MoveRecordsDataIntent and deep-copies the records
 * with generateNewRecord and each subcategory with the recursive generateNewCategory. It attaches
 * and saves the copies and refreshes the destination. It then deletes the originals and
 * recalculates and saves the source category. Loose records move only when the destination is a
 * Regular category; with a Root destination only subcategories move, and they become top-level
 * entries of the database.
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
import com.syladex.fc.services.data_manipulation.intents.move.MoveRecordsDataIntent
import com.syladex.fc.services.data_manipulation.manipulators.GeneralManipulator
import com.syladex.fc.statistic.sqlite.IState
import androidx.work.ListenableWorker.Result.Failure
import androidx.work.ListenableWorker.Result.Success

class MoveRecordsManipulator(context: Context, params: WorkerParameters) : GeneralManipulator(context, params) {

    private fun copyMedia(srcMedia: ILxMedia?): ILxMedia? {
        return srcMedia?.clone(ILxMedia::class.java)
    }

    /**
     * Recursive deep copy of a category. The copy and every nested copy get the current date as
     * their creation and update time and keep the source's languages, names and author. Their
     * statistics are recalculated after their records and children are added.
     */
    private fun generateNewCategory(srcSubCategory: IBase): IBase {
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
            subCategory.addSubCategory(generateNewCategory(cat))
        }

        subCategory.recalculateStatistic(true)
        return subCategory
    }

    /**
     * Creates a record with newly built words and current dates. pofs carries over, and the state
     * is cloned instead of shared with the source record.
     */
    private fun generateNewRecord(record: IRecord): IRecord {
        val newRecord = Factory.getFactory().createRecord()
        newRecord.setWord(LanguageSide.FIRST, generateNewWord(record.getWord(LanguageSide.FIRST)))
        newRecord.setWord(LanguageSide.SECOND, generateNewWord(record.getWord(LanguageSide.SECOND)))

        newRecord.creationDate = currentDate()
        newRecord.lastUpdateDate = currentDate()
        newRecord.pofs = record.pofs
        newRecord.state = record.state.clone(IState::class.java)

        // Whole-record media and per-side media are copied separately; a null source media stays
        // null through copyMedia.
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
     * Only the word text, comment, sample, transcription and genders are transferred to the new
     * word.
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

    override suspend fun doWork(): androidx.work.ListenableWorker.Result {
        try {
            val data: MoveRecordsDataIntent = MoveRecordsDataIntent(inputData, _entireDatabase)
            // Records move only into a Regular destination, so only then do they add steps: one
            // per record for copying and one for deleting.
            val doubleRecords = when(data.dstCategory){
                is DataCategoryInfo.Regular -> data.srcRecords.size * 2
                else -> 0
            }

            if (data.isDataValid()) {
                // The total is twice the records under the moved subcategories, plus
                // doubleRecords, plus two single steps. Example: 3 records and subcategories
                // holding 4 and 6 records, moved into a Regular destination, give 28 as 3, 10, 1,
                // 3, 10, 1.
                _progressUpdater.start(data.srcSubCategories.sumOf { it.getRecordSize(true) } * 2
                                       + doubleRecords + 2)

                if (data.dstCategory is DataCategoryInfo.Regular) {
                    for (srcRecord in data.srcRecords) {
                        val newRecord = generateNewRecord(srcRecord)
                        data.dstCategory.category.addRecord(newRecord)
                        // Each copy is attached to the destination before it is saved.
                        newRecord.save()

                        _progressUpdater.addItems(1)
                    }
                }

                when (data.dstCategory) {
                    is DataCategoryInfo.Regular -> {
                        for (srcCopyCategory in data.srcSubCategories) {
                            val newCategory = generateNewCategory(srcCopyCategory)
                            data.dstCategory.category.addSubCategory(newCategory)
                            newCategory.save()
                            // Progress for copied subcategories is taken from the copy's record
                            // count, while the deletion loop below uses the source's count.
                            _progressUpdater.addItems(newCategory.getRecordSize(true))
                        }
                    }
                    is DataCategoryInfo.Root -> {
                        for (srcCopyCategory in data.srcSubCategories) {
                            val newCategory = generateNewCategory(srcCopyCategory)
                            // A Root destination has no parent category, so the copy is registered
                            // with the database as a top-level category.
                            _entireDatabase.addBase(newCategory)
                            newCategory.save()
                            _progressUpdater.addItems(newCategory.getRecordSize(true))
                        }
                    }
                }
                _progressUpdater.addItems(1)

                when (data.dstCategory) {
                    is DataCategoryInfo.Regular -> {
                        data.dstCategory.category.resetCurrentWindow()
                        // The destination's statistics are refreshed before any source is deleted.
                        data.dstCategory.category.recalculateStatistic(true)
                    }
                    else -> {}
                }
                // Source records are deleted only under the same condition that copied them, so
                // with a Root destination they remain in the source category.
                if (data.dstCategory is DataCategoryInfo.Regular) {
                    for (srcRecord in data.srcRecords) {
                        _progressUpdater.addItems(1)
                        srcRecord.delete()
                    }
                }

                for (srcCopyCategory in data.srcSubCategories) {
                    _progressUpdater.addItems(srcCopyCategory.getRecordSize(true))
                    srcCopyCategory.delete()
                }

                // The source category has lost records and subcategories, so its window and
                // statistics are refreshed and it is saved last.
                data.srcCategory.resetCurrentWindow()
                data.srcCategory.recalculateStatistic(true)
                data.srcCategory.save()
                _progressUpdater.addItems(1)
                return Success()
            } else {
                _log.warn("MoveRecordsManipulator::doWork input data is not valid")
            }
        } catch (ex: Exception) {
            // Any exception yields Failure; copies already saved and sources already deleted
            // before it stay as they are.
            _log.error("MoveRecordsManipulator::doWork exception: $ex", ex)
        }
        return Failure()
    }
}
