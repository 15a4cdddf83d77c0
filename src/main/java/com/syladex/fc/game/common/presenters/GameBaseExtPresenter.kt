/*
 * Builds the word list for a game round from a search function that the caller supplies. The
 * search reports each record through an IGameBaseExtPresenterRecordAdder. findNumberOfWordsExt
 * only counts those reports, while makeCurrentWordSetExt keeps current words in currentRecords and
 * groups the rest by box order key. It then appends the groups in an order chosen by the check
 * source and the repeat box order setting.
 */
package com.syladex.fc.game.common.presenters

import U2.b_2
import app.util2.Logger as h_2
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.domain.enums.RepeatBoxOrderType
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.game.learn.presenter.GameBasePresenter
import com.syladex.fc.statistic.sqlite.GameType
import com.syladex.fc.statistic.sqlite.IState
import z2.j_2
import java.util.Collections
import java.util.Random

internal abstract class GameBaseExtPresenter : GameBasePresenter() {
  companion object {
    /**
     * Key for should-repeat records; -1 sorts ahead of keys 0 and up when ascending and behind
     * them when descending.
     */
    val BOX_ORDER_FOR_SHOULD_REPEATED_WORDS: Int = -1
    /**
     * Records with box order 0 are filed under this key instead.
     */
    val BOX_ORDER_FOR_NEW_WORDS: Int = 50
  }

  /**
   * learnedWords counts current words; notCheckedWords counts should-repeat and not-checked
   * records together.
   */
  data class WordsForRound(val learnedWords: Int, val notCheckedWords: Int) {
    val isEmpty: Boolean
      get() = learnedWords + notCheckedWords == 0

    val isNotEmpty: Boolean
      get() = !isEmpty
  }

  enum class LearnedStatus(val id: Int) {
    LEARNED(1),
    NOT_LEARNED(2),
    SHOULD_BE_REPEATED(3),
    NOT_DEFINED(4);

    companion object {
      /**
       * An id with no matching constant, such as 5, gives null.
       */
      fun getById(id: Int): LearnedStatus? {
        for (status in values()) {
          if (status.id == id) {
            return status
          }
        }
        return null
      }
    }
  }

  /**
   * Grouped records keyed by box order; cleared at the start of each makeCurrentWordSetExt.
   */
  private val _notCheckedBoxRecords: MutableMap<Int, MutableList<IRecord>> = mutableMapOf()

  private val _applicableOneGameType = listOf(
    GameType.PAIR_IT, GameType.SELECT_IT, GameType.CHECK_IT, GameType.TYPE_IT

  )

  private fun addRecordToBeFirstForRepeating(record: IRecord) {
    if (!_notCheckedBoxRecords.contains(BOX_ORDER_FOR_SHOULD_REPEATED_WORDS)) {
      _notCheckedBoxRecords[BOX_ORDER_FOR_SHOULD_REPEATED_WORDS] = mutableListOf()
    }
    _notCheckedBoxRecords[BOX_ORDER_FOR_SHOULD_REPEATED_WORDS]?.add(record)
  }

  private fun addRecordToNotCheckedRecords(record: IRecord) {
    // For example, box orders 0, 2 and 0 give lists under keys 50, 2 and 50.
    val currentOrder = if (record.state.box.order == 0) BOX_ORDER_FOR_NEW_WORDS else record.state.box.order
    if (!_notCheckedBoxRecords.contains(currentOrder)) {
      _notCheckedBoxRecords[currentOrder] = mutableListOf()
    }
    _notCheckedBoxRecords[currentOrder]?.add(record)
  }

  /**
   * Returns a sorted copy of the groups. The direction follows the repeat box order setting for
   * repeat checks and for applicable single-game checks, and is ascending otherwise; keys -1, 2
   * and 50 come out as -1, 2, 50 or as 50, 2, -1.
   */
  private fun getSortedNotCheckedBoxRecords(checkedBy: IState.CheckedBy): Map<Int, List<IRecord>> = when {
    // The repeat box order setting applies only to repeat games
    checkedBy == IState.CheckedBy.BY_REPEAT_MODE || checkedBy == IState.CheckedBy.BY_REPEAT_MODE_INTERMEDIATE -> {
      when (spacedRepetitionSettings.repeatBoxOrder) {
        RepeatBoxOrderType.ASCENDING -> _notCheckedBoxRecords.toSortedMap(Comparator { o1: Int, o2: Int ->
          compareValues(
            o1,
            o2
          )
        })
        RepeatBoxOrderType.DESCENDING -> _notCheckedBoxRecords.toSortedMap(Comparator { o1: Int, o2: Int ->
          compareValues(
            o2,
            o1
          )
        })
      }
    }
    // In a single-game check, other game types fall through to ascending order.
    checkedBy == IState.CheckedBy.BY_ONE_GAME_MODE && _applicableOneGameType.contains(gameType) -> {
      when (spacedRepetitionSettings.repeatBoxOrder) {
        RepeatBoxOrderType.ASCENDING -> _notCheckedBoxRecords.toSortedMap(Comparator { o1: Int, o2: Int ->
          compareValues(
            o1,
            o2
          )
        })
        RepeatBoxOrderType.DESCENDING -> _notCheckedBoxRecords.toSortedMap(Comparator { o1: Int, o2: Int ->
          compareValues(
            o2,
            o1
          )
        })
      }
    }
    else -> {
      _notCheckedBoxRecords.toSortedMap(Comparator { o1: Int, o2: Int ->
        compareValues(
          o1,
          o2
        )
      })
    }
  }

  /**
   * Only counts the reports; nothing is stored, so the current round is left untouched.
   */
  open fun findNumberOfWordsExt(
    checkedBy: IState.CheckedBy,
    wordSelectionMode: SimpleGameWordSelectionMode = SimpleGameWordSelectionMode.LEITNER,
    findRecordsForLearning: (IState.CheckedBy, SimpleGameWordSelectionMode, IBase, IGameBaseExtPresenterRecordAdder) -> Unit
  ): WordsForRound {
    h_2.log("findNumberOfWordSetExt")

    var learnedWords = 0
    var notCheckedWords = 0

    findRecordsForLearning.invoke(checkedBy, wordSelectionMode, currentBase, object : IGameBaseExtPresenterRecordAdder {
      override fun addAsCurrentWord(record: IRecord) {
        learnedWords++
      }

      override fun addAsShouldBeRepeated(record: IRecord) {
        notCheckedWords++
      }

      override fun addAsNotCheckedRecord(record: IRecord) {
        notCheckedWords++
      }
    })

    return WordsForRound(learnedWords, notCheckedWords)
  }

  /**
   * Current words come first, then the grouped records. When lastIndex reaches recordsSize it asks
   * for the next round; otherwise it may set mWordToSpeak and run doElse.
   */
  open fun makeCurrentWordSetExt(
    checkedBy: IState.CheckedBy,
    wordSelectionMode: SimpleGameWordSelectionMode = SimpleGameWordSelectionMode.LEITNER,
    doElse: (() -> Unit)? = null,
    findRecordsForLearning: (IState.CheckedBy, SimpleGameWordSelectionMode, IBase, IGameBaseExtPresenterRecordAdder) -> Unit
  ) {
    h_2.log("makeCurrentWordSet start: currentWords=$currentRecords")
    // Clearing both keeps records from an earlier round out of this one.
    currentRecords.clear()
    _notCheckedBoxRecords.clear()

    findRecordsForLearning.invoke(checkedBy, wordSelectionMode, currentBase, object : IGameBaseExtPresenterRecordAdder {
      override fun addAsCurrentWord(record: IRecord) {
        currentRecords.add(record)
      }

      override fun addAsShouldBeRepeated(record: IRecord) {
        addRecordToBeFirstForRepeating(record)
      }

      override fun addAsNotCheckedRecord(record: IRecord) {
        addRecordToNotCheckedRecords(record)
      }
    })

    // Taken before the grouped records are appended, so with 4 current words lastIndex is 4, the
    // position of the first grouped record.
    lastIndex = currentRecords.size

    if (currentRecords.isEmpty() && _notCheckedBoxRecords.isEmpty()) {
      fireListenerOnExit()
    }

    // Shuffles inside each group before the groups are joined, so the order of the groups is kept.
    if (options.randomWords) {
      Collections.shuffle(currentRecords, Random(System.currentTimeMillis()))
      for (records in _notCheckedBoxRecords.values) {
        Collections.shuffle(records, Random(System.currentTimeMillis()))
      }
    }
    getSortedNotCheckedBoxRecords(checkedBy).onEach { currentRecords.addAll(it.value) }
    if (lastIndex >= recordsSize) {
      askForNextRound((checkedBy))
      return
    }
    if (b_2.a.i0(currentRecords) || _notCheckedBoxRecords.isEmpty()) {
      // do nothing
    } else {
      // The word at lastIndex is the first grouped record after the current words.
      mWordToSpeak = currentRecords[lastIndex].getWord(j_2.SECOND.k(langDirection))
      doElse?.invoke()
    }
  }
}
