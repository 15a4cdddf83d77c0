/*
 * Decides whether to ask for an in-app review through the Play review API, using counters stored
 * in ReviewPreferences and thresholds from remote config. checkForRateUsDialog loads the stored
 * review count, run count, action count and last review time into fields. It then checks them
 * against the first-time thresholds when no review has been recorded, or the next-time thresholds
 * otherwise, and starts the review flow only when all three pass. The flow runs asynchronously,
 * and only its success callback resets the counters and raises the review count. Each check also
 * increments the stored action count.
 */
package com.syladex.fc.helpers

import app.util2.Logger as Log
import U2.Utils

import com.google.android.play.core.review.ReviewManagerFactory
import com.syladex.fc.main.ISupportLanguageOperationActivity
import com.syladex.fc.preferences.ReviewPreferences
import com.syladex.fc.remoteconfig.RemoteConfigService

import java.util.concurrent.TimeUnit

import kotlin.math.abs

class ReviewUsHelper(
    reviewPreferences: ReviewPreferences,
    removeConfigService: RemoteConfigService,
    log: Log
) {
    private val _reviewPreferences: ReviewPreferences
    private val _remoteConfigParametersProvider: RemoteConfigService
    private val _log: Log
    /**
     * These fields cache the values last loaded by checkForRateUsDialog.
     * updatePreferencesAfterShowReview uses numberOfReviews from that load, so it must run after a
     * check.
     */
    private var numberOfReviews: Long = 0
    private var numberOfRuns: Long = 0
    private var numberOfActions: Long = 0
    private var lastDateInMilliseconds: Long = 0

    init {
        this._reviewPreferences = reviewPreferences
        this._remoteConfigParametersProvider = removeConfigService
        this._log = log
    }

    /**
     * Carries the result of the two-stage asynchronous flow back to checkForRateUsDialog;
     * onException accepts null because a failed task may not carry an exception.
     */
    private interface IFlowResultListener {
        fun onSuccess()
        fun onException(ex: Exception?)
    }

    private fun showFlow(
        operationActivity: ISupportLanguageOperationActivity,
        resultListener: IFlowResultListener
    ) {
        // Runs two steps in order: requestReviewFlow obtains the review info, and only on success
        // is it passed to launchReviewFlow. A failed request reports its exception and stops
        // there.
        val manager = ReviewManagerFactory.create(operationActivity.activity)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { requestTask ->
            if (!requestTask.isSuccessful) {
                resultListener.onException(requestTask.exception)
                return@addOnCompleteListener
            }

            // Success of this second task is the only thing that triggers the counter reset in the
            // caller's listener.
            manager.launchReviewFlow(operationActivity.activity, requestTask.result)
                .addOnSuccessListener {
                    _log.info("---> flow.addOnCompleteListener")
                    resultListener.onSuccess()
                }
                .addOnFailureListener { e -> resultListener.onException(e) }
        }
    }

    /**
     * Starts a new cycle: it stores now as the last review time, zeroes actions and runs, and
     * saves one more than the loaded review count. That moves later checks onto the next-time
     * thresholds.
     */
    private fun updatePreferencesAfterShowReview() {
        _reviewPreferences.setLong(ReviewPreferences.Types.REVIEW_US_LAST_TIME, Utils.now().time)
        _reviewPreferences.setLong(ReviewPreferences.Types.NUMBER_OF_ACTIONS, 0L)
        _reviewPreferences.setLong(ReviewPreferences.Types.NUMBER_OF_RUNS, 0L)
        _reviewPreferences.setLong(ReviewPreferences.Types.NUMBER_OF_REVIEWS, (numberOfReviews + 1L))
    }

    /**
     * The return value says whether the thresholds passed and the flow was started, not whether
     * the flow succeeded, which is only known later.
     */
    fun checkForRateUsDialog(operationActivity: ISupportLanguageOperationActivity): Boolean {
        _log.info(
            "---> " + _remoteConfigParametersProvider.reviewConfig.report
        )
        this.numberOfReviews = _reviewPreferences.getLong(
            ReviewPreferences.Types.NUMBER_OF_REVIEWS, true
        )
        this.numberOfRuns =
            _reviewPreferences.getLong(ReviewPreferences.Types.NUMBER_OF_RUNS, true)
        this.numberOfActions =
            _reviewPreferences.getLong(ReviewPreferences.Types.NUMBER_OF_ACTIONS, true)
        // The default is now, so a missing timestamp gives a day difference of 0, which passes
        // only a day threshold of 0 or less.
        this.lastDateInMilliseconds = _reviewPreferences.getLong(
            ReviewPreferences.Types.REVIEW_US_LAST_TIME,
            true,
            Utils.now().time
        )
        // abs also handles a stored time that lies in the future. toDays truncates, so a
        // difference of 129,600,000 ms (36 hours) counts as 1 day.
        val diff = abs(Utils.now().time - lastDateInMilliseconds)
        val daysDiff = TimeUnit.MILLISECONDS.toDays(diff)

        var needToShowReview = true

        // Zero reviews selects the first-time thresholds, and all three conditions must hold. For
        // example, thresholds of 3 days, 5 runs and 10 actions against counters of 4 days, 5 runs
        // and 9 actions give false because of the actions.
        if (this.numberOfReviews == 0L) {
            val rateUsFirstRuns = _remoteConfigParametersProvider.reviewConfig.askReviewFirstTimeRuns
            val rateUsFirstActions = _remoteConfigParametersProvider.reviewConfig.askReviewFirstTimeActions
            val rateUsFirstDays = _remoteConfigParametersProvider.reviewConfig.askReviewFirstTimeDelay
            needToShowReview = needToShowReview and (daysDiff >= rateUsFirstDays)
            needToShowReview = needToShowReview and (this.numberOfRuns >= rateUsFirstRuns)
            needToShowReview =
                needToShowReview and (this.numberOfActions >= rateUsFirstActions)

            if (needToShowReview) {
                showFlow(
                    operationActivity,
                    object : ReviewUsHelper.IFlowResultListener {
                        override fun onSuccess() {
                            updatePreferencesAfterShowReview()
                        }

                        override fun onException(ex: Exception?) {
                            _log.error("ReviewUsHelper::checkForRateUsDialog", ex)
                        }
                    })
                // updatePreferencesAfterShowReview() will be called when launchReviewFlow is completed
            }


            // Logs how far each counter is from its threshold; a value of zero or below means that
            // condition is already met.
            _log.info(
                "---> noreview, daysDiff = "
                        + (rateUsFirstDays - daysDiff).toString()
                        + ", numberOfRuns = "
                        + (rateUsFirstRuns - this.numberOfRuns).toString()
                        + ", numberOfActions = "
                        + (rateUsFirstActions - this.numberOfActions).toString()
            )
        } else {
            // After at least one recorded review, the same three-way check uses the next-time
            // thresholds.
            val rateUsNextRuns = _remoteConfigParametersProvider.reviewConfig.askReviewNextTimeRuns
            val rateUsNextActions  = _remoteConfigParametersProvider.reviewConfig.askReviewNextTimeActions
            val rateUsNextDays = _remoteConfigParametersProvider.reviewConfig.askReviewNextTimeDelay
            needToShowReview = needToShowReview and (daysDiff >= rateUsNextDays)
            needToShowReview = needToShowReview and (this.numberOfRuns >= rateUsNextRuns)
            needToShowReview = needToShowReview and (this.numberOfActions >= rateUsNextActions)

            if (needToShowReview) {
                showFlow(
                    operationActivity,
                    object : ReviewUsHelper.IFlowResultListener {
                        override fun onSuccess() {
                            updatePreferencesAfterShowReview()
                        }

                        override fun onException(ex: Exception?) {
                            _log.error("ReviewUsHelper::checkForRateUsDialog", ex)
                        }
                    })
                // updatePreferencesAfterShowReview() will be called when launchReviewFlow is completed
            }


            _log.info(
                "---> review = "
                        + this.numberOfReviews
                        + ", daysDiff = "
                        + (rateUsNextDays - daysDiff).toString()
                        + ", numberOfRuns = "
                        + (rateUsNextRuns - this.numberOfRuns).toString()
                        + ", numberOfActions = "
                        + (rateUsNextActions - this.numberOfActions).toString()
            )
        }

        // Incremented on every check, whether or not the flow starts, so each call counts as one
        // action. A successful flow's callback later resets it to 0.
        _reviewPreferences.setLong(
            ReviewPreferences.Types.NUMBER_OF_ACTIONS, (numberOfActions + 1L)
        )
        return needToShowReview
    }
}
