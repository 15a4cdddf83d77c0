/*
 * Runs as a background WorkManager job that moves categories by copying each one under a
 * destination category and then deleting the originals. For each source,
 * createSubCategoryFromCategory builds and saves a shell carrying the source's metadata.
 * copyCategory then fills that shell with new records and recursively generated sub-categories,
 * and the shell is saved again. The second loop deletes the sources only after every source is
 * copied and the destination's statistic is recalculated. Invalid input or any exception returns
 * Result.failure().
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
import com.syladex.fc.main.intents.move.MoveCategoriesDataIntent
import com.syladex.fc.statistic.sqlite.IState

import U2.Clock

import z2.LanguageSlot

class MoveCategoriesManipulator (context: Context, params: WorkerParameters
) : GeneralManipulator(context, params) {

    private fun copyMedia (srcMedia: ILxMedia?) : ILxMedia? {
        return srcMedia?.clone(ILxMedia::class.java)
    }

    /**
     * Only these five fields carry over; every other field of the new word is left as the factory
     * creates it.
     */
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
     * Both language slots get new word objects, both dates are set to now instead of being copied,
     * pofs is kept, and state is taken from clone(IState). Media is copied at record level and
     * then per language slot, each only when containedMedia reports it present.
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
     * Copies one category subtree recursively: metadata with new dates, every record by index
     * through generateNewRecord, then each nested sub-category by calling itself, so the recursion
     * is as deep as the nesting. The statistic is recalculated on the finished copy before it is
     * returned.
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

    /**
     * Unlike generateNewSubCategory, this copy keeps the source's creation and update dates and
     * gets no records here. It is saved before being attached to parentCategory, and copyCategory
     * fills it afterwards.
     */
    private fun createSubCategoryFromCategory (parentCategory: IBase, categoryForCopying: IBase) : IBase {
        val subCategory = Factory.getFactory().createBase().apply {
            setLanguage(LanguageSlot.FIRST, categoryForCopying.getLanguage(LanguageSlot.FIRST))
            setLanguage(LanguageSlot.SECOND, categoryForCopying.getLanguage(LanguageSlot.SECOND))
            setName(LanguageSlot.FIRST, categoryForCopying.getName(LanguageSlot.FIRST))
            setName(LanguageSlot.SECOND, categoryForCopying.getName(LanguageSlot.SECOND))
            author = categoryForCopying.author
            creationDate = categoryForCopying.creationDate
            lastUpdateDate = categoryForCopying.lastUpdateDate
            parent = parentCategory

            save()
        }
        parentCategory.addSubCategory(subCategory)
        return subCategory
    }

    /**
     * Copies the direct records and sub-categories of srcCategory into dstCategory. Each generated
     * sub-category is saved after it is attached, while the caller saves dstCategory itself.
     */
    private fun copyCategory (dstCategory: IBase, srcCategory: IBase) {
        srcCategory.records.forEach { record ->
            dstCategory.addRecord(generateNewRecord(record))
        }
        srcCategory.subCategories.forEach { subCategoryFromSrc ->
            val subCategoryFromDst = generateNewSubCategory(subCategoryFromSrc)
            dstCategory.addSubCategory(subCategoryFromDst)
            subCategoryFromDst.save()
        }
    }

    override suspend fun doWork(): Result {
        return try {
            val inputDataInternal = inputData
            val intent = MoveCategoriesDataIntent(inputDataInternal, entireDatabase)
            if (intent.isDataValid()) {
                // The total is twice the record count of all sources plus two: one pass for
                // copying, one for deleting, and one unit after each loop. For example, sources of
                // 3 and 5 records give 18, with 8 + 1 added during copying and 8 + 1 during
                // deletion.
                progressUpdater.start(intent.srcCategories.sumOf { category -> category.getRecordSize(true) } * 2 + 2)
                intent.srcCategories.forEach { category ->
                    val subCategory = intent.dstCategory!!.let { createSubCategoryFromCategory(it, category) }
                    subCategory?.let {
                        copyCategory(it, category)
                        it.save()
                    }
                    progressUpdater.addItems(category.getRecordSize(true))
                    category.resetCurrentWindow()
                    category.recalculateStatistic(true)
                }

                progressUpdater.addItems(1)

                //Let's recalculate records count
                intent.dstCategory?.resetCurrentWindow()
                intent.dstCategory?.recalculateStatistic(true)

                intent.srcCategories.forEach { category ->
                    progressUpdater.addItems(category.getRecordSize(true))
                    category.delete()
                }
                progressUpdater.addItems(1)
                Result.success()
            }
            else {
                log.f("MoveCategoriesManipulator::doWork input data is not valid")
                Result.failure()
            }
        }
        catch (ex: Exception) {
            log.e("MoveCategoriesManipulator::doWork exception: $ex", ex)
            Result.failure()
        }
    }
}
