/*
 * Copies whole categories as a WorkManager job, placing each source category as a new subcategory
 * under the destination. Every record and nested subcategory is rebuilt as a fresh object from
 * Factory.factory rather than reused. doWork drives the job: createSubCategoryFromCategory makes
 * each top-level copy, and copyCategory fills it through generateNewRecord and the recursive
 * generateNewSubCategory. Progress is reported through _progressUpdater in record counts. The
 * destination's window and statistics are refreshed after the loop.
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
import com.syladex.fc.main.intents.copy.CopyCategoriesDataIntent
import com.syladex.fc.statistic.sqlite.IState
import U2.DateUtils
import z2.LangSide

class CopyCategoriesManipulator(context: Context, params: WorkerParameters) :
    GeneralManipulator(context, params)
{
    override suspend fun doWork(): Result
    {
        try
        {
            // The intent is parsed from inputData against _entireDatabase; when isDataValid is
            // false nothing is written and the job fails.
            val intent = CopyCategoriesDataIntent(inputData, _entireDatabase)
            if (intent.isDataValid)
            {
                // The total is each source's getRecordSize(true) count plus one closing step; for
                // sources counting 3 and 5, start gets 9, the loop adds 8 and the last addItems(1)
                // reaches 9.
                _progressUpdater.start(intent.srcCategories.sumOf { it.getRecordSize(true) } + 1)

                for (srcCategory in intent.srcCategories)
                {
                    // dstCategory!! throws when the destination is null, and the catch below turns
                    // that into Result.failure().
                    val destCategory = createSubCategoryFromCategory(intent.dstCategory!!, srcCategory)
                    destCategory?.let{
                        copyCategory(it, srcCategory)
                        // The copy is saved only after copyCategory has attached its records and
                        // subcategories.
                        it.save()
                    }
                    _progressUpdater.addItems(srcCategory.getRecordSize(true))

                    // Each new copy has its window reset and statistics recalculated once its
                    // contents are in place.
                    destCategory.resetCurrentWindow()
                    destCategory.recalculateStatistic(true)
                }

                // The destination is refreshed last, so its statistics include all the new
                // subcategories.
                intent.dstCategory?.resetCurrentWindow()
                intent.dstCategory?.recalculateStatistic(true)
                _progressUpdater.addItems(1)

                return Result.success()
            }
            else
            {
                _log.f("CopyCategoriesManipulator::doWork input data is not valid")
            }
        }
        catch (e: Exception)
        {
            _log.e("CopyCategoriesManipulator::doWork exception: $e", e)
        }

        return Result.failure()
    }

    /**
     * Records are added to dstCategory without a save call here, while each nested subcategory is
     * built recursively and saved after being attached.
     */
    private fun copyCategory(dstCategory: IBase, srcCategory: IBase)
    {
        srcCategory.getRecords().forEach { dstCategory.addRecord(generateNewRecord(it)) }
        srcCategory.getSubCategories().forEach{
            val subCategory = generateNewSubCategory(it)
            dstCategory.addSubCategory(subCategory)
            subCategory.save()
        }
    }

    /**
     * Unlike generateNewSubCategory, this copy keeps the source's creation and update dates and
     * sets parent explicitly. It is saved once before being attached to parentCategory.
     */
    private fun createSubCategoryFromCategory(parentCategory: IBase, categoryForCopying: IBase): IBase
    {
        val subCategory = Factory.factory.createBase().apply{
            setLanguage(LangSide.FIRST, categoryForCopying.getLanguage(LangSide.FIRST))
            setLanguage(LangSide.SECOND, categoryForCopying.getLanguage(LangSide.SECOND))

            setName(LangSide.FIRST, categoryForCopying.getName(LangSide.FIRST))
            setName(LangSide.SECOND, categoryForCopying.getName(LangSide.SECOND))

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
     * Both words are rebuilt field by field, state is cloned, pofs is copied and both dates are
     * set to now.
     */
    private fun generateNewRecord(srcRecord: IRecord): IRecord
    {
        val dstRecord = Factory.factory.createRecord().apply{
            setWord(LangSide.FIRST, generateNewWord(srcRecord.getWord(LangSide.FIRST)))
            setWord(LangSide.SECOND, generateNewWord(srcRecord.getWord(LangSide.SECOND)))
            creationDate = DateUtils.now()
            lastUpdateDate = DateUtils.now()
            pofs = srcRecord.pofs
            state = srcRecord.state.clone(IState::class.java)

            // Record-level media and per-side media are checked separately, and only the parts
            // containedMedia reports are cloned.
            if (srcRecord.containedMedia())
            {
                media = copyMedia(srcRecord.media)
            }

            LangSide.entries.forEach {
                if (srcRecord.containedMedia(it))
                {
                    setMedia(it, copyMedia(srcRecord.getMedia(it)))
                }
            }
        }
        return dstRecord
    }

    private fun generateNewWord(srcWord: IWord): IWord
    {
        val dstWord = Factory.factory.createWord().apply{
            setWord(srcWord.getWord())
            setComment(srcWord.getComment())
            setSample(srcWord.getSample())
            setTranscription(srcWord.getTranscription())
            setGenders(srcWord.getGenders())
        }
        return dstWord
    }

    private fun copyMedia(srcMedia: ILxMedia?): ILxMedia?
    {
        return srcMedia?.clone(ILxMedia::class.java)
    }

    /**
     * The copy is built depth-first: records by index, then nested subcategories, then a
     * statistics recalculation after the children are in. It is not saved here.
     */
    private fun generateNewSubCategory(srcSubCategory: IBase): IBase
    {
        val dstSubCategory = Factory.factory.createBase().apply{
            setLanguage(LangSide.FIRST, srcSubCategory.getLanguage(LangSide.FIRST))
            setLanguage(LangSide.SECOND, srcSubCategory.getLanguage(LangSide.SECOND))
            author = srcSubCategory.author
            creationDate = DateUtils.now()
            lastUpdateDate = DateUtils.now()
            setName(LangSide.FIRST, srcSubCategory.getName(LangSide.FIRST))
            setName(LangSide.SECOND, srcSubCategory.getName(LangSide.SECOND))

            for (i in 0 until srcSubCategory.getRecordSize())
            {
                val srcRecord = srcSubCategory.getRecord(i)
                this.addRecord(generateNewRecord(srcRecord))
            }

            srcSubCategory.getSubCategories().forEach{
                this.addSubCategory(generateNewSubCategory(it))
            }

            this.recalculateStatistic(true)
        }
        return dstSubCategory
    }
}
