/*
 * Copies source records and the contents of source categories into a destination category from
 * MergeCategoriesDataIntent, then deletes the sources, as a WorkManager job. Copies are new
 * factory objects built by the generate helpers, with creation and update dates set to now. Source
 * records are copied, deleted, and then the destination is refreshed. Every source category is
 * copied before any of them is deleted. Progress goes through _progressUpdater, and any exception
 * returns Result.Failure.
 */
package com.syladex.fc.services.data_manipulation.manipulators.merge

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.util2.currentDate
import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.ILxMedia
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.services.data_manipulation.intents.merge.MergeCategoriesDataIntent
import com.syladex.fc.services.data_manipulation.manipulators.GeneralManipulator
import com.syladex.fc.statistic.sqlite.IState

class MergeCategoriesManipulator(context: Context, params: WorkerParameters) : GeneralManipulator(context, params) {

    /**
     * The category itself is not recreated. Its direct records become records of dstCategory and
     * each subcategory becomes a subcategory of dstCategory, each saved right after it is
     * attached.
     */
    private fun copyCategory(dstCategory: IBase, srcCategory: IBase) {
        val records = srcCategory.records;
        records.forEach { record ->
            val newRecord = generateNewRecord(record)
            dstCategory.addRecord(newRecord)
            newRecord.save()
        }
        val subCategories = srcCategory.subCategories
        subCategories.forEach { subCategory ->
            val newSubCategory = generateNewSubCategory(subCategory)
            dstCategory.addSubCategory(newSubCategory)
            newSubCategory.save()
        }
    }

    private fun copyMedia(srcMedia: ILxMedia?): ILxMedia? {
        return srcMedia?.clone(ILxMedia::class.java)
    }

    private fun copyRecords(dstCategory: IBase, srcRecords: List<IRecord>) {
        srcRecords.forEach { record ->
            val newRecord = generateNewRecord(record)
            dstCategory.addRecord(newRecord)
            newRecord.save()
        }
    }

    /**
     * Builds a factory record with both words rebuilt, the same pofs, a state passed through clone
     * and any media. It is not saved here.
     */
    private fun generateNewRecord(record: IRecord): IRecord {
        val newRecord = Factory.getFactory().createRecord()
        newRecord.setWord(LanguageSide.FIRST, generateNewWord(record.getWord(LanguageSide.FIRST)))
        newRecord.setWord(LanguageSide.SECOND, generateNewWord(record.getWord(LanguageSide.SECOND)))
        newRecord.creationDate = currentDate()
        newRecord.lastUpdateDate = currentDate()
        newRecord.pofs = record.pofs
        newRecord.state = record.state.clone(IState::class.java)
        // Whole-record media is copied only when the source reports it. The loop below does the
        // same for each LanguageSide entry.
        if (record.containedMedia()) {
            newRecord.media = copyMedia(record.media)
        }
        LanguageSide.entries.forEach { lang ->
            if (record.containedMedia(lang)) {
                newRecord.setMedia(lang, copyMedia(record.getMedia(lang)))
            }
        }
        return newRecord
    }

    /**
     * Recursive deep copy. Languages, author and names come from the source, dates are set to now,
     * and every record and nested subcategory is rebuilt. Statistics are recalculated before it
     * returns.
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
        for (i in 0 until srcSubCategory.recordSize) {
            val record = srcSubCategory.getRecord(i)
            subCategory.addRecord(generateNewRecord(record))
        }
        srcSubCategory.subCategories.forEach { subCat ->
            subCategory.addSubCategory(generateNewSubCategory(subCat))
        }
        subCategory.recalculateStatistic(true)
        return subCategory
    }

    /**
     * Only word, comment, sample, transcription and genders are carried to the new word.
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

    /**
     * An exception at any step returns Result.Failure, even if some copies or deletions already
     * happened.
     */
    override suspend fun doWork(): Result {
        try {
            val intent = MergeCategoriesDataIntent(inputData, _entireDatabase)
            val dstCategoryDB = intent.dstCategory.category
            val srcCategories = intent.srcCategories
            val srcRecords = intent.srcRecords

            // every record is counted twice: once for copying and once for deleting
            var recordsTotal = srcRecords.size;
            recordsTotal += srcRecords.size;
            recordsTotal += srcCategories.sumOf { base -> base.getRecordSize(true) } * 2
            // For example, 2 source records and one category of 3 records give 2 + 2 + 3 * 2 = 10,
            // so start receives 12.
            _progressUpdater.start(recordsTotal + 2)

            if (srcRecords.isNotEmpty()) {
                copyRecords(dstCategoryDB, srcRecords)
                // The copy half is reported in one step after all copies are saved. The delete
                // half then advances one unit per record.
                _progressUpdater.addItems(srcRecords.size)
                srcRecords.forEach { record ->
                    _progressUpdater.addItems(1)
                    record.delete()
                }
                // The destination is refreshed once, after its new records exist and the sources
                // are gone.
                dstCategoryDB.resetCurrentWindow()
                dstCategoryDB.recalculateStatistic(true)
            }

            if (srcCategories.isNotEmpty()) {
                srcCategories.forEach { category ->
                    copyCategory(dstCategoryDB, category)
                    _progressUpdater.addItems(category.getRecordSize(true))
                    // Each source is refreshed after its contents are copied, before any source
                    // category is deleted.
                    category.resetCurrentWindow()
                    category.recalculateStatistic(true)
                }

                _progressUpdater.addItems(1)
                dstCategoryDB.resetCurrentWindow()
                dstCategoryDB.recalculateStatistic(true)

                // Deletion is a separate pass, so every copy is finished before any source
                // category goes away.
                srcCategories.forEach { category ->
                    _progressUpdater.addItems(category.getRecordSize(true))
                    category.delete()
                }
            }

            return Result.Success()

        } catch (e: Exception) {
            _log.logException("MoveCategoriesManipulator::doWork exception: " + e.toString(), e)
        }
        return Result.Failure()
    }
}
