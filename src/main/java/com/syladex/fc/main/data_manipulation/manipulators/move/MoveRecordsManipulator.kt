/*
 * Runs as a background WorkManager job that moves chosen records and sub-categories to a
 * destination category by copying them and then deleting the originals. Loose records are rebuilt
 * by generateNewRecord, and sub-categories are copied recursively by generateNewSubCategory; each
 * copy is attached to the destination and saved. The originals are deleted only after all copies
 * exist and the destination is refreshed. The source category's window, statistic and stored row
 * are then refreshed. Invalid input or any exception returns Result.failure().
 */
package com.syladex.fc.main.data_manipulation.manipulators.move

import android.content.Context

import androidx.work.WorkerParameters

import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.ILxMedia
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.main.data_manipulation.manipulators.GeneralManipulator
import com.syladex.fc.main.intents.move.MoveRecordsDataIntent
import com.syladex.fc.statistic.sqlite.IState

import U2.Clock

import z2.LanguageSlot

class MoveRecordsManipulator (context: Context, params: WorkerParameters
) : GeneralManipulator(context, params) {

    private fun copyMedia (srcMedia: ILxMedia?) : ILxMedia? {
        return srcMedia?.clone(ILxMedia::class.java)
    }

    private fun generateNewWord (word: IWord): IWord {
        val newWord = Factory.getFactory().createWord()
        newWord.word = word.word
        newWord.comment = word.comment
        newWord.sample = word.sample
        newWord.transcription = word.transcription
        newWord.genders = word.genders
        return newWord
    }

    /**
     * Each copy gets new words for both slots, creation and update dates of now, the same pofs and
     * a state from clone(IState). Record-level media and each slot's media are cloned only where
     * containedMedia says they exist.
     */
    private fun generateNewRecord (record: IRecord) : IRecord {
        val newRecord = Factory.getFactory().createRecord()
        newRecord.setWord(LanguageSlot.FIRST, generateNewWord(record.getWord(LanguageSlot.FIRST)))
        newRecord.setWord(LanguageSlot.SECOND, generateNewWord(record.getWord(LanguageSlot.SECOND)))
        newRecord.creationDate = Clock.now()
        newRecord.lastUpdateDate = Clock.now()
        newRecord.pofs = record.pofs
        newRecord.state = record.state.clone(IState::class.java)
        if (record.containedMedia()) {
            newRecord.media = copyMedia(record.media)
        }
        LanguageSlot.entries.forEach { slot ->
            if (record.containedMedia(slot)) {
                newRecord.setMedia(slot, copyMedia(record.getMedia(slot)))
            }
        }
        return newRecord
    }

    /**
     * Copies a sub-category recursively with new dates, all its records by index and every nested
     * sub-category. It then recalculates the copy's statistic before returning it.
     */
    private fun generateNewSubCategory (srcSubCategory: IBase) : IBase {
        val dstSubCategory = Factory.getFactory().createBase()

        dstSubCategory.setLanguage(LanguageSlot.FIRST, srcSubCategory.getLanguage(LanguageSlot.FIRST))
        dstSubCategory.setLanguage(LanguageSlot.SECOND, srcSubCategory.getLanguage(LanguageSlot.SECOND))
        dstSubCategory.author = srcSubCategory.author
        dstSubCategory.creationDate = Clock.now()
        dstSubCategory.lastUpdateDate = Clock.now()
        dstSubCategory.setName(LanguageSlot.FIRST, srcSubCategory.getName(LanguageSlot.FIRST))
        dstSubCategory.setName(LanguageSlot.SECOND, srcSubCategory.getName(LanguageSlot.SECOND))

        val count = srcSubCategory.getRecordSize()
        (0 until count).forEach {
            val record = srcSubCategory.getRecord(it)
            dstSubCategory.addRecord(generateNewRecord(record))
        }
        srcSubCategory.subCategories.forEach { category ->
            dstSubCategory.addSubCategory(generateNewSubCategory(category))
        }

        dstSubCategory.recalculateStatistic(true)
        return dstSubCategory
    }

    override suspend fun doWork(): Result {
        return try {
            val inputDataInternal = inputData
            val intent = MoveRecordsDataIntent(inputDataInternal, entireDatabase)
            if (intent.isDataValid()) {
                // Each loose record counts twice, each sub-category counts twice its
                // getRecordSize(true), and two closing units are added. For example, 4 records and
                // one sub-category of 6 give 22.
                progressUpdater.start(intent.srcRecords.size * 2 + intent.srcSubCategories.sumOf { category -> category.getRecordSize(true) } * 2 + 2)
                intent.srcRecords.forEach { record ->
                    val newRecord = generateNewRecord(record)
                    intent.dstCategory?.addRecord(newRecord)
                    newRecord.save()
                    progressUpdater.addItems(1)
                }
                intent.srcSubCategories.forEach { category ->
                    val subCategory = generateNewSubCategory(category)
                    intent.dstCategory?.addSubCategory(subCategory)
                    subCategory.save()
                    // Progress here uses the copy's record count, whereas the total and the delete
                    // loop use the source's.
                    progressUpdater.addItems(subCategory.getRecordSize(true))
                }

                progressUpdater.addItems(1)

                //Let's recalculate records count
                intent.dstCategory?.resetCurrentWindow()
                intent.dstCategory?.recalculateStatistic(true)

                // Deletion begins only once every copy is saved and the destination refreshed, so
                // an exception earlier leaves the originals untouched.
                intent.srcRecords.forEach { record ->
                    progressUpdater.addItems(1)
                    record.delete()
                }
                intent.srcSubCategories.forEach { category ->
                    progressUpdater.addItems(category.getRecordSize(true))
                    category.delete()
                }

                //Let's recalculate records count
                intent.srcCategory?.resetCurrentWindow()
                // These calls refresh and persist the source after its items are removed. They are
                // skipped when the intent has no source category.
                intent.srcCategory?.recalculateStatistic(true)
                intent.srcCategory?.save()

                progressUpdater.addItems(1)

                Result.success()
            }
            else {
                log.f("MoveRecordsManipulator::doWork input data is not valid")
                Result.failure()
            }
        }
        catch (ex: Exception) {
            log.e("MoveRecordsManipulator::doWork exception: $ex", ex)
            Result.failure()
        }
    }
}
