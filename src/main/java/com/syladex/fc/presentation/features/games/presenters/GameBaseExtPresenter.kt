/*
 * Extends the game presenter with a round builder that ranks words by box. A caller-supplied
 * findRecordsForLearning walks currentBase and reports each record through an
 * IGameBaseExtPresenterRecordAdder. findNumberOfWordsExt passes an adder that only counts.
 * makeCurrentWordSetExt passes one that fills currentRecords and the shared bucket map, then
 * appends the buckets in an order chosen from the checking mode and the repeat-box setting.
 */
package com.syladex.fc.presentation.features.games.presenters

import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.util2.Logger
import app.util2.UTC_ZONE
import app.util2.isEmptyCollection
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.domain.enums.RepeatBoxOrderType
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.presentation.features.games.learn.presenter.GameBasePresenter
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.statistic.sqlite.IState
import java.util.Collections
import java.util.Random

abstract class GameBaseExtPresenter: GameBasePresenter()  {

    companion object {

        /**
         * Key for words to be repeated first. It sorts before every non-negative box order when
         * ascending, and after them when descending.
         */
        val BOX_ORDER_FOR_SHOULD_REPEATED_WORDS = -1
        val BOX_ORDER_FOR_NEW_WORDS = 50
    }

    private val _notCheckedBoxRecords = mutableMapOf<Int, MutableList<IRecord>>()
    private val applicableOneGameType = listOf(GameType.PAIR_IT, GameType.SELECT_IT, GameType.CHECK_IT, GameType.TYPE_IT)

    /**
     * Its getById returns null for an unknown id, whereas PlayServiceState.getById falls back to a
     * default entry.
     */
    enum class LearnedStatus(val id: Int) {

        LEARNED(1),

        NOT_LEARNED(2),

        SHOULD_BE_REPEATED(3),

        NOT_DEFINED(4);

        companion object {
            fun getById(id: Int): LearnedStatus? {
                for (e in entries) if (e.id == id) return e
                return null
            }
        }
    }

    /**
     * Holds the counts from a dry run of the record search. isEmpty holds only when both counts
     * are zero.
     */
    data class WordsForRound(
        val learnedWords: Int,
        val notCheckedWords: Int
    ) {
        val isEmpty: Boolean get() = learnedWords + notCheckedWords == 0
        fun isNotEmpty(): Boolean = !isEmpty
    }

    private fun addRecordToBeFirstForRepeating(record: IRecord) {
        if (!_notCheckedBoxRecords.containsKey(BOX_ORDER_FOR_SHOULD_REPEATED_WORDS)) {
            _notCheckedBoxRecords[BOX_ORDER_FOR_SHOULD_REPEATED_WORDS] = mutableListOf()
        }
        _notCheckedBoxRecords[BOX_ORDER_FOR_SHOULD_REPEATED_WORDS]?.add(record)
    }

    private fun addRecordToNotCheckedRecords(record: IRecord) {
        val boxOrder = when (record.state.box.order) {
            0 -> BOX_ORDER_FOR_NEW_WORDS
            else -> record.state.box.order
        }
        if (!_notCheckedBoxRecords.containsKey(boxOrder)) {
            _notCheckedBoxRecords[boxOrder] = mutableListOf()
        }
        _notCheckedBoxRecords[boxOrder]?.add(record)
    }

    /**
     * The repeat modes, and one-game mode for the games in applicableOneGameType, follow
     * repeatBoxOrder, while every other mode sorts ascending. For example, with DESCENDING,
     * buckets keyed 1, 3 and 50 are appended as 50, 3, 1, which puts the new words first.
     */
    private fun getSortedNotCheckedBoxRecords(checkedBy: IState.CheckedBy): Map<Int, MutableList<IRecord>> {
        return when {
            checkedBy == IState.CheckedBy.BY_REPEAT_MODE ||
                    checkedBy == IState.CheckedBy.BY_REPEAT_MODE_INTERMEDIATE ||
                    (checkedBy == IState.CheckedBy.BY_ONE_GAME_MODE && gameType in applicableOneGameType) -> {
                // Requires spacedRepetitionSettings whenever one of these modes applies, or the !!
                // throws.
                when (spacedRepetitionSettings!!.repeatBoxOrder) {
                    RepeatBoxOrderType.ASCENDING -> {
                        _notCheckedBoxRecords.toSortedMap(compareBy { boxNumber ->
                            boxNumber
                        })
                    }
                    RepeatBoxOrderType.DESCENDING -> {
                        _notCheckedBoxRecords.toSortedMap(compareByDescending { boxNumber ->
                            boxNumber
                        })
                    }
                }
            }

            else -> {
                _notCheckedBoxRecords.toSortedMap(compareBy { boxNumber ->
                    boxNumber
                })
            }
        }
    }

    /**
     * Runs the same search as makeCurrentWordSetExt, but its adder only counts. Current words go
     * to learnedWords, while not-checked and should-be-repeated records both go to
     * notCheckedWords. The adder touches no presenter list.
     */
    open fun findNumberOfWordsExt(
        checkedBy: IState.CheckedBy,
        wordSelectionMode: SimpleGameWordSelectionMode = SimpleGameWordSelectionMode.LEITNER,
        findRecordsForLearning: (IState.CheckedBy, SimpleGameWordSelectionMode, IBase, IGameBaseExtPresenterRecordAdder) -> Unit
    ): WordsForRound {
        Logger.log("findNumberOfWordSetExt")
        var learnedWords = 0
        var notCheckedWords = 0
        val recordAdder = object : IGameBaseExtPresenterRecordAdder {
            override fun addAsCurrentWord(record: IRecord) {
                learnedWords++
            }

            override fun addAsNotCheckedRecord(record: IRecord) {
                notCheckedWords++
            }

            override fun addAsShouldBeRepeated(record: IRecord) {
                notCheckedWords++
            }
        }
        // Requires currentBase to be non-null.
        findRecordsForLearning.invoke(checkedBy, wordSelectionMode, currentBase!!, recordAdder)
        return WordsForRound(learnedWords, notCheckedWords)
    }

    open fun makeCurrentWordSetExt(
        checkedBy: IState.CheckedBy,
        wordSelectionMode: SimpleGameWordSelectionMode = SimpleGameWordSelectionMode.LEITNER,
        doElse: (() -> Unit)? = null,
        findRecordsForLearning: (IState.CheckedBy, SimpleGameWordSelectionMode, IBase, IGameBaseExtPresenterRecordAdder) -> Unit
    ) {
        Logger.log("makeCurrentWordSet start: currentWords=$currentRecords")
        currentRecords.clear()
        _notCheckedBoxRecords.clear()
        val recordAdder = object : IGameBaseExtPresenterRecordAdder {
            override fun addAsCurrentWord(record: IRecord) {
                currentRecords.add(record)
            }

            override fun addAsNotCheckedRecord(record: IRecord) {
                addRecordToNotCheckedRecords(record)
            }

            override fun addAsShouldBeRepeated(record: IRecord) {
                addRecordToBeFirstForRepeating(record)
            }
        }
        findRecordsForLearning.invoke(
            checkedBy,
            wordSelectionMode,
            currentBase!!,
            recordAdder
        )
        // lastIndex takes the count of current words before the buckets are appended. For example,
        // 3 current words plus 5 bucketed records put the bucketed records at indices 3 to 7.
        apply {
            lastIndex = currentRecords.size
            // When nothing is found, the exit listener fires, but the remaining steps still run.
            if (currentRecords.isEmpty() && _notCheckedBoxRecords.isEmpty()) {
                fireListenerOnExit()
            }

            if (options!!.randomWords) {
                Collections.shuffle(currentRecords, Random(System.currentTimeMillis()))
                _notCheckedBoxRecords.values.forEach { notCheckedWordsBase ->
                    Collections.shuffle(notCheckedWordsBase, Random(System.currentTimeMillis()))
                }
            }

            getSortedNotCheckedBoxRecords(checkedBy).forEach { (_, recordList) ->
                currentRecords.addAll(recordList)
            }

            // recordsSize is defined outside this class. Once it is reached, the next round is
            // requested and doElse is skipped.
            if (lastIndex >= recordsSize) {
                askForNextRound(checkedBy)
                return
            }

            // Returns without setting a word or calling doElse when nothing was bucketed, even if
            // there are current words.
            if ((currentRecords.isEmptyCollection()) || _notCheckedBoxRecords.isEmpty()) {
                return
            } else {
                // Speaks the first bucketed record, using the side that LanguageSide.SECOND maps
                // to for langDirection.
                mWordToSpeak = currentRecords[lastIndex].getWord(LanguageSide.SECOND.getType(langDirection))
            }
            doElse?.invoke()
        }
    }
}
