/*
 * Runs an automatic review slideshow on the main looper. Selecting a record queues its checking
 * word and then its source word, and speaks the first at once. Each speech completion, skip,
 * failed init or unsupported language calls moveNext, which posts the next word after
 * playerReviewItPause or the next slide after playerReviewItPauseBetweenCards. While paused, the
 * two runnables push themselves onto a stack, and resume reposts them. setActive must run before
 * moveNext, because it creates the runnables that moveNext dereferences with !!.
 */
package com.syladex.fc.game.auto_play.presenters

import P2.c_2

import U2.b_2
import app.util2.Logger as h_2
import android.os.Handler
import android.os.Looper

import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.exception.FlashCardsException
import com.syladex.fc.game.auto_play.views.AutoPlayReviewItView
import com.syladex.fc.game.enums.PageViewMoveDirection
import com.syladex.fc.game.learn.presenter.ReviewItPresenter
import com.syladex.fc.statistic.sqlite.IState

import java.util.LinkedList
import java.util.Queue
import java.util.Stack

import z2.e_2
import z2.j_2

class AutoPlayReviewItPresenter : ReviewItPresenter() {

    /**
     * Bound to the main looper, so every posted runnable runs on the main thread;
     * removeCallbacksAndMessages(null) cancels everything this presenter has posted on it.
     */
    private var mAutoSlidingHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Holds runnables that fired while paused; resume pops them, so the last one pushed is
     * reposted first.
     */
    private var mPosponedRunnables: Stack<Runnable> = Stack()
    private val pauseLock = Any()
    private var mHandlerPaused = false
    private var mRunnableNextSlide: Runnable? = null
    private var mRunnableSayNext: Runnable? = null
    /**
     * Words of the current record still waiting to be spoken, in first-in-first-out order.
     */
    private var mWordsForSpeaking: Queue<IWord> = LinkedList<IWord>()

    /**
     * Called from setActive after clearAutoSliding has nulled both runnables; each runnable checks
     * the pause flag before it acts.
     */
    private fun addingRunnables() {
        mRunnableNextSlide = Runnable {
            if (mHandlerPaused) {
                synchronized(mPosponedRunnables) {
                    mPosponedRunnables.push(mRunnableNextSlide)
                }
                return@Runnable
            }
            val v: AutoPlayReviewItView = this@AutoPlayReviewItPresenter.view as AutoPlayReviewItView
            // On the last slide nothing happens and nothing new is posted, so auto play halts
            // there.
            if (v.hasNextSlide()) {
                v.nextSlide()
                h_2.log("****** " + v.currentSlideId + ", time = " + b_2.a.y())
            }
        }
        mRunnableSayNext = Runnable {
            if (mHandlerPaused) {
                synchronized(mPosponedRunnables) {
                    mPosponedRunnables.push(mRunnableSayNext)
                }
                return@Runnable
            }
            // Only one word is spoken per run; the next comes only when a speech callback calls
            // moveNext again.
            if (mWordsForSpeaking.size > 0) {
                val w: IWord = mWordsForSpeaking.remove()
                fireSpeakListener(w, true)
            }
        }
    }

    /**
     * After this both runnables are null, so addingRunnables must run again before moveNext is
     * reached.
     */
    private fun clearAutoSliding() {
        mAutoSlidingHandler.removeCallbacksAndMessages(null)
        if (mRunnableNextSlide != null) {
            mRunnableNextSlide = null
        }
        if (mRunnableSayNext != null) {
            mRunnableSayNext = null
        }
    }

    private fun setHandlerPaused(value: Boolean) {
        synchronized(pauseLock) { mHandlerPaused = value }
    }

    override fun makeCurrentWordSet() {
        // Uses BY_AUTO_PLAY with SIMPLE selection. The first lambda prepares the round, refreshes
        // the view and scrolls the pager to lastIndex with animation. The second collects records
        // through the shared tree walk.
        makeCurrentWordSetExt(
            IState.CheckedBy.BY_AUTO_PLAY, SimpleGameWordSelectionMode.SIMPLE,
            { this.prepareRound(); this.updateView() ; (this.view as AutoPlayReviewItView).reviewItPager.setCurrentItem(this.lastIndex, true) })
        { checkedBy, wordSelectionMode, category, adder ->
            AutoPlayCommonPresenter.findRecordsForAutoPlayer(
                checkedBy,
                wordSelectionMode,
                category,
                adder
            )
        }
    }

    override fun moveNext() {
        // Example: once the checking word is spoken the source word is still queued, so say-next
        // is posted; once the source word is spoken the queue is empty, so the slide change is
        // posted.
        if (!mWordsForSpeaking.isEmpty()) {

            // go to reading, not slide
            h_2.log("***** MOVE NEXT WORD!")

            mAutoSlidingHandler.postDelayed(
                mRunnableSayNext!!,
                gameSettings.playerReviewItPause.toLong()
            )
        } else {
            h_2.log("***** MOVE NEXT SLIDE! " + gameSettings.playerReviewItPauseBetweenCards.toLong() + ", time = " + b_2.a.y())
            mAutoSlidingHandler.postDelayed(
                mRunnableNextSlide!!,
                gameSettings.playerReviewItPauseBetweenCards.toLong()
            )
        }
    }

    override fun onSpeakDone(manager: c_2, utteranceId: String?) {
        h_2.log("***** onSpeakDone " + utteranceId)
        moveNext()
    }

    override fun onSpeakInit(manager: c_2, ready: Boolean) {
        if (!ready) moveNext()
    }

    override fun onSpeakLanguageNotSupported(manager: c_2, language: e_2) {
        moveNext()
    }

    override fun onSpeakSkipped(manager: c_2, utteranceId: String?) {
        onSpeakDone(manager, utteranceId)
    }

    override fun pause() {
        super.pause()
        setHandlerPaused(true)
    }

    /**
     * Selecting the same record again does nothing. A null record clears the BY_AUTO_PLAY flags
     * and jumps the pager back to the first item.
     */
    override fun recordSelected(record: IRecord?, pageViewMoveDirection: PageViewMoveDirection) {
        val currentRecord = this.currentRecord
        if (currentRecord == record)
            return
        this.currentRecord = record
        this.lastIndex = this.getIndexByRecord(record)
        fireListenerOnBeforeShow(record)
        var slideWasAlreadySeen = false
        if (record == null) {
            clearCheckedByStatistic(IState.CheckedBy.BY_AUTO_PLAY)
            this.lastIndex = 0
            val a = this.view as AutoPlayReviewItView
            a.reviewItPager.setCurrentItem(this.lastIndex, true)
            return
        } else {
            // The flag is saved at once, so the tree walk counts this record as LEARNED from then
            // on.
            record.state.setCheckedBy(IState.CheckedBy.BY_AUTO_PLAY)
            record.state.save()
            // A record already in viewit_words skips the learning-statistic update, and its
            // after-show listener fires only after speech has started.
            if (!viewit_words.contains(record)) viewit_words.add(record)
            else {
                slideWasAlreadySeen = true
            }
            if (!slideWasAlreadySeen) {
                this.updateUserStatisticForRecordState(record, IState.GeneralStatus.GAME_LEARNING)
                fireListenerOnAfterShow(record)
            }
            // Clearing first drops words left over from the previous slide; the checking word is
            // then spoken before the source word.
            mWordsForSpeaking.clear()
            mWordsForSpeaking.add(getCheckingWord(record))
            mWordsForSpeaking.add(getSourceWord(record))

            if (mWordsForSpeaking.size > 0) {
                // The first word is spoken immediately; the second waits for the speech callback's
                // moveNext.
                fireSpeakListener(mWordsForSpeaking.remove(), true)
                if (slideWasAlreadySeen) fireListenerOnAfterShow(record)
            } else {
                h_2.log("****** gotoNext " + record.getWord(j_2.FIRST).word)
                mAutoSlidingHandler.postDelayed({
                    mPosponedRunnables.push(mRunnableNextSlide)
                    resume()
                }, gameSettings.playerReviewItPauseBetweenCards.toLong())
            }
        }
    }

    /**
     * The flag is cleared before reposting; otherwise the reposted runnables would just push
     * themselves back onto the stack. Say-next runnables get playerReviewItPause and all others
     * the between-cards pause.
     */
    override fun resume() {
        super.resume()
        setHandlerPaused(false)
        while (!mPosponedRunnables.empty()) {
            val r: Runnable = mPosponedRunnables.pop()
            var delay: Long = gameSettings.playerReviewItPauseBetweenCards.toLong()
            if (r == mRunnableSayNext)
                delay = gameSettings.playerReviewItPause.toLong()
            mAutoSlidingHandler.postDelayed(r, delay)
        }
    }

    @Throws(FlashCardsException::class)
    override fun setActive() {
        // Clearing first drops callbacks from any earlier activation; fresh runnables then exist
        // before the base activation runs.
        clearAutoSliding()
        addingRunnables()
        super.setActive()
    }

    override fun setInactive() {
        super.setInactive()
        // Dropping postponed work and resetting the flag lets a later activation start unpaused
        // with nothing stale to replay.
        mPosponedRunnables.clear()
        mAutoSlidingHandler.removeCallbacksAndMessages(null)
        setHandlerPaused(false)
        clearAutoSliding()
    }
}
