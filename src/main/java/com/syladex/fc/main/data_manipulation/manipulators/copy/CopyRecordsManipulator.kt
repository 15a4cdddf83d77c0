/*
 * Copies a chosen set of records and subcategories into one destination category as a WorkManager
 * job. doWork runs two passes, first the loose records and then the subcategories, rebuilding each
 * as new objects through generateNewRecord and the recursive generateNewSubCategory. Progress is
 * counted in records. The destination's window and statistics are refreshed once both passes
 * finish.
 */
package com.syladex.fc.main.data_manipulation.manipulators.copy

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.ILxMedia
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.main.data_manipulation.manipulators.GeneralManipulator
import com.syladex.fc.main.intents.copy.CopyRecordsDataIntent
import com.syladex.fc.statistic.sqlite.IState
import U2.DateUtils
import z2.LangSide

class CopyRecordsManipulator(context: Context, params: WorkerParameters) :
    GeneralManipulator(context, params) {
    override suspend fun doWork(): Result {
        try {
            val intent = CopyRecordsDataIntent(inputData, _entireDatabase)
            if (intent.isDataValid) {
                // There is one step per loose record, plus each subcategory's getRecordSize(true)
                // count, plus one closing step; two records and a subcategory counting 4 give 7.
                _progressUpdater.start(intent.srcRecords.size + intent.srcSubCategories.sumOf { it.getRecordSize(true) } + 1)

                intent.srcRecords.forEach {
                    val dstRecord = generateNewRecord(it)
                    // When dstCategory is null, addRecord is skipped but the new record is still
                    // saved.
                    intent.dstCategory?.addRecord(dstRecord)
                    dstRecord.save()
                    _progressUpdater.addItems(1)
                }

                intent.srcSubCategories.forEach {
                    val subCategory = generateNewSubCategory(it)
                    intent.dstCategory?.addSubCategory(subCategory)
                    subCategory.save()

                    // A subcategory advances progress by its whole record count at once, matching
                    // its share of the start total.
                    _progressUpdater.addItems(it.getRecordSize(true))
                }
                // This is the closing step counted in start.
                _progressUpdater.addItems(1)

                intent.dstCategory?.resetCurrentWindow()
                intent.dstCategory?.recalculateStatistic(true)

                return Result.success()
            } else {
                _log.f("CopyRecordsManipulator::doWork input data is not valid")
            }
        } catch (e: Exception) {
            // Any exception, including one thrown partway through the passes, is logged and the
            // job returns failure.
            _log.e("CopyRecordsManipulator::doWork exception: $e", e)
        }

        return Result.failure()
    }

    /**
     * Both words are rebuilt as new objects, state is cloned, pofs is copied and both dates are
     * set to now instead of taken from the source.
     */
    private fun generateNewRecord(srcRecord: IRecord): IRecord {
        val dstRecord = Factory.factory.createRecord().apply {
            setWord(LangSide.FIRST, generateNewWord(srcRecord.getWord(LangSide.FIRST)))
            setWord(LangSide.SECOND, generateNewWord(srcRecord.getWord(LangSide.SECOND)))
            creationDate = DateUtils.now()
            lastUpdateDate = DateUtils.now()
            pofs = srcRecord.pofs
            state = srcRecord.state.clone(IState::class.java)

            // Record media and each LangSide's media are cloned only when containedMedia reports
            // them.
            if (srcRecord.containedMedia()) {
                media = copyMedia(srcRecord.media)
            }

            LangSide.entries.forEach {
                if (srcRecord.containedMedia(it)) {
                    setMedia(it, copyMedia(srcRecord.getMedia(it)))
                }
            }
        }
        return dstRecord
    }

    private fun generateNewWord(srcWord: IWord): IWord {
        val dstWord = Factory.factory.createWord().apply {
            setWord(srcWord.getWord())
            setComment(srcWord.getComment())
            setSample(srcWord.getSample())
            setTranscription(srcWord.getTranscription())
            setGenders(srcWord.getGenders())
        }
        return dstWord
    }

    /**
     * Null source media stays null.
     */
    private fun copyMedia(srcMedia: ILxMedia?): ILxMedia? {
        return srcMedia?.clone(ILxMedia::class.java)
    }

    /**
     * The subtree is built depth-first, and its statistics are recalculated after its records and
     * children are added. The caller attaches and saves the result.
     */
    private fun generateNewSubCategory(srcSubCategory: IBase): IBase {
        val dstSubCategory = Factory.factory.createBase().apply {
            setLanguage(LangSide.FIRST, srcSubCategory.getLanguage(LangSide.FIRST))
            setLanguage(LangSide.SECOND, srcSubCategory.getLanguage(LangSide.SECOND))
            author = srcSubCategory.author
            creationDate = DateUtils.now()
            lastUpdateDate = DateUtils.now()
            setName(LangSide.FIRST, srcSubCategory.getName(LangSide.FIRST))
            setName(LangSide.SECOND, srcSubCategory.getName(LangSide.SECOND))

            for (i in 0 until srcSubCategory.getRecordSize()) {
                val srcRecord = srcSubCategory.getRecord(i)
                val dstRecord = generateNewRecord(srcRecord)
                this.addRecord(dstRecord)
            }

            srcSubCategory.getSubCategories().forEach {
                val newSubCategory = generateNewSubCategory(it)
                this.addSubCategory(newSubCategory)
            }

            this.recalculateStatistic(true)
        }
        return dstSubCategory
    }
}
