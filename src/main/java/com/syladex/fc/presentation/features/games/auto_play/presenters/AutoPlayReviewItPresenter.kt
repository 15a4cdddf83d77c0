/*
 * Runs an automatic review session. Each record selected in the pager queues its checking word and
 * then its source word for speech. Every speech callback (done, skipped, unsupported language,
 * failed init) calls moveNext, which either speaks the next queued word or advances the slide
 * after a pause. Delayed steps run on a main-looper Handler through two runnables that setActive
 * builds and setInactive clears. While the presenter is paused, a runnable that fires pushes
 * itself onto a stack instead of acting, and resume reposts each stacked runnable with its
 * matching delay.
 */
package com.syladex.fc.presentation.features.games.auto_play.presenters

import android.os.Handler
import android.os.Looper
import com.syladex.fc.app.exceptions.FlashCardsException
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.presentation.features.games.auto_play.views.AutoPlayReviewItView
import com.syladex.fc.presentation.features.games.enums.PageViewMoveDirection
import com.syladex.fc.presentation.features.games.learn.presenter.ReviewItPresenter
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.core.languages.LanguageType
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.tts.TtsManager
import app.util2.*
import app.util2.Logger
import java.util.LinkedList
import java.util.Queue
import java.util.Stack

class AutoPlayReviewItPresenter: ReviewItPresenter() {
    private var mRunnableSayNext   : Runnable? = null
    private var mRunnableNextSlide   : Runnable? = null
    /**
     * Words still to be spoken for the current record: recordSelected fills the queue and speaks
     * the first word, and the say-next runnable removes and speaks the rest one at a time.
     */
    private var mWordsForSpeaking  : Queue<IWord> = LinkedList()
    private var mAutoSlidingHandler: Handler = Handler(Looper.getMainLooper())
    private var mHandlerPaused: Boolean = false
    /**
     * Runnables that fired while paused; resume pops and reposts them, and setInactive discards
     * them.
     */
    private var mPosponedRunnables: Stack<Runnable> = Stack()

    private val pauseLock = Any()

    override fun moveNext() {
        // A non-empty queue means the current card still has a word to speak, so the shorter
        // playerReviewItPause applies. An empty queue means both words are done, and the slide
        // advances after playerReviewItPauseBetweenCards.
        if (!mWordsForSpeaking.isEmpty()) {
            Logger.log("***** MOVE NEXT WORD!")
            // Речь не дошла до конца
            mAutoSlidingHandler.postDelayed(mRunnableSayNext!!, gameSettings!!.playerReviewItPause.toLong())
        } else {
            Logger.log("***** MOVE NEXT SLIDE! " + gameSettings!!.playerReviewItPauseBetweenCards + ", time = " + currentTimeMillis())
            mAutoSlidingHandler.postDelayed(mRunnableNextSlide!!, gameSettings!!.playerReviewItPauseBetweenCards.toLong())
        }
    }

    override fun makeCurrentWordSet() {
        // Once the word set is built, the callback prepares the round, refreshes the view and
        // scrolls the pager to lastIndex.
        makeCurrentWordSetExt(IState.CheckedBy.BY_AUTO_PLAY, SimpleGameWordSelectionMode.SIMPLE, {
            prepareRound()
            updateView()

            (view as AutoPlayReviewItView).getReviewItPager().setCurrentItem(lastIndex, true)
        }, AutoPlayCommonPresenter::findRecordsForAutoPlayer)
    }

    private fun addingRunnables() {
        mRunnableNextSlide = Runnable {
            // The paused flag is read when the runnable runs, not when it was posted, so a step
            // posted before pause() is still deferred.
            if (mHandlerPaused) {
                // Postponed until resume() posts it again
                synchronized(mPosponedRunnables) {
                    mPosponedRunnables.push(mRunnableNextSlide)
                }
            } else {
                val view: AutoPlayReviewItView = this@AutoPlayReviewItPresenter.view as AutoPlayReviewItView
                // On the last slide nothing advances, so automatic sliding stops there.
                if (view.hasNextSlide()) {
                    view.nextSlide()
                    Logger.log("****** " + view.getCurrentSlideId() + ", time = " + currentTimeMillis())
                }
            }
        }
        mRunnableSayNext   = Runnable {
            if (mHandlerPaused) {
                synchronized(mPosponedRunnables) {
                    mPosponedRunnables.push(mRunnableSayNext)
                }
            } else {
                if (mWordsForSpeaking.size > 0) {
                    fireSpeakListener(mWordsForSpeaking.remove(), true)
                }
            }
        }
    }

    private fun clearAutoSliding() {
        // Removing every pending callback before dropping the references keeps a stale runnable
        // from firing later.
        mAutoSlidingHandler.removeCallbacksAndMessages(null)

        if (mRunnableNextSlide != null)
            mRunnableNextSlide = null

        if (mRunnableSayNext != null)
            mRunnableSayNext = null
    }

    override fun onSpeakSkipped(manager: TtsManager, utteranceId: String?) {
        onSpeakDone(manager, utteranceId)
    }

    override fun onSpeakDone(manager: TtsManager, utteranceId: String?) {
        Logger.log("***** onSpeakDone $utteranceId")
        moveNext()
    }

    override fun onSpeakLanguageNotSupported(manager: TtsManager, language: LanguageType) {
        moveNext()
    }

    override fun onSpeakInit(manager: TtsManager, ready: Boolean) {
        // A failed engine init produces no onSpeakDone, so calling moveNext here keeps the timed
        // chain going.
        if (!ready)
            moveNext()
    }

    override fun recordSelected(record: IRecord?, pageViewMoveDirection: PageViewMoveDirection) {
        // Selecting the same record again returns early, so its speech sequence is not restarted.
        if (currentRecord == record) {
            return
        }

        currentRecord = record

        lastIndex = getIndexByRecord(record)

        fireListenerOnBeforeShow(record)

        // A null record clears the BY_AUTO_PLAY marks and jumps the pager back to the first item.
        if (record == null) {
            clearCheckedByStatistic(IState.CheckedBy.BY_AUTO_PLAY)

            lastIndex = 0

            (view as AutoPlayReviewItView).getReviewItPager().setCurrentItem(lastIndex, true)
        } else {
            record.state.setCheckedBy(IState.CheckedBy.BY_AUTO_PLAY)
            record.state.save()

            // A record is added to viewit_words only once, so the learning statistic is updated
            // only the first time that record is shown.
            if (!viewit_words.contains(record)) {
                viewit_words.add(record)

                updateUserStatisticForRecordState(record, IState.GeneralStatus.GAME_LEARNING)
            }

            mWordsForSpeaking.clear()
            // Order matters here: the checking word is spoken at once, and the source word follows
            // after playerReviewItPause through moveNext.
            mWordsForSpeaking.add(getCheckingWord(record))
            mWordsForSpeaking.add(getSourceWord(record))

            if (mWordsForSpeaking.size > 0) {
                fireSpeakListener(mWordsForSpeaking.remove(), true)

                fireListenerOnAfterShow(record)
            } else {
                Logger.log("****** gotoNext " + record.getWord(LanguageSide.FIRST).word)

                mAutoSlidingHandler.postDelayed(Runnable {
                    mPosponedRunnables.push(mRunnableNextSlide)
                    resume()
                }, gameSettings!!.playerReviewItPauseBetweenCards.toLong())
            }
        }
    }

    override fun resume() {
        super.resume()

        setHandlerPaused(false)

        // For example, a stacked say-next runnable is reposted after playerReviewItPause, and a
        // stacked next-slide runnable after playerReviewItPauseBetweenCards.
        while (!mPosponedRunnables.empty()) {
            val runnable = mPosponedRunnables.pop()
            var delay = gameSettings!!.playerReviewItPauseBetweenCards
            if (runnable == mRunnableSayNext) {
                delay = gameSettings!!.playerReviewItPause
            }
            mAutoSlidingHandler.postDelayed(runnable, delay.toLong())
        }
    }

    override fun pause() {
        super.pause()

        setHandlerPaused(true)
    }

    @Throws(FlashCardsException::class)
    override fun setActive() {
        clearAutoSliding()

        addingRunnables()

        super.setActive()
    }

    override fun setInactive() {
        super.setInactive()

        // Clearing the stack and the callbacks and unpausing leaves no deferred step to run when
        // the presenter becomes active again.
        mPosponedRunnables.clear()

        mAutoSlidingHandler.removeCallbacksAndMessages(null)

        setHandlerPaused(false)

        clearAutoSliding()
    }

    override fun needRevertCards(): Boolean {
        return false
    }

    private fun setHandlerPaused(value: Boolean) {
        synchronized(pauseLock) {
            mHandlerPaused = value
        }
    }

    /**
     * Reports a page and its position to listeners without speaking or changing currentRecord.
     */
    fun updateSelectedPage(record: IRecord, position: Int) {
        fireListenerOnBeforeShow(record, position)
    }
}
