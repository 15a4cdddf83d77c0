/*
 * Decides whether to ask the user for a Play in-app review, and starts that flow once the usage
 * thresholds are met. checkForRateUsDialog reads the stored counters and the last review time from
 * ReviewPreferences. It then picks first-time or next-time thresholds from the remote review
 * config and calls showFlow, which requests review info and launches the flow asynchronously. Only
 * a successful launch runs updatePreferencesAfterShowReview, while every check increments the
 * stored action count.
 */
package com.syladex.fc.data.coordinators

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.zzi
import com.syladex.fc.infrastructure.preferences.ReviewPreferences
import com.syladex.fc.infrastructure.providers.configurations.remote_config.RemoteConfigProvider
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import app.util2.Logger
import app.util2.currentDate

class ReviewUsCoordinator constructor(
    reviewPreferences: ReviewPreferences,
    remoteConfig: RemoteConfigProvider,
    log: Logger
) {
    private val _reviewPreferences: ReviewPreferences = reviewPreferences
    private val _remoteConfigParametersProvider: RemoteConfigProvider = remoteConfig
    private val _log: Logger = log

    /**
     * These are reloaded from preferences on each check, and the success callback reads
     * numberOfReviews from here, so it sees the count from the most recent check.
     */
    private var numberOfActions: Long = 0
    private var numberOfRuns: Long = 0
    private var lastDateInMilliseconds: Long = 0
    private var numberOfReviews: Long = 0

    private fun showFlow(operationActivity: ISupportLanguageOperationActivity, resultListener: IFlowResultListener) {
        // The Elvis fallback covers a null application context, and the launch below needs the
        // activity itself.
        val context = operationActivity.activity.applicationContext ?: operationActivity.activity
        val manager: ReviewManager = ReviewManagerFactory.create(context)
        // The request is asynchronous, so this method returns before anything is shown and every
        // outcome arrives through resultListener.
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We got the ReviewInfo object
                val reviewInfo = task.result
                val flow: Task<Void?> = manager.launchReviewFlow(operationActivity.activity, reviewInfo)
                flow.addOnSuccessListener {
                    // The flow has finished; a failed launch goes to the failure listener below
                    _log.debug("---> flow.addOnCompleteListener")
                    resultListener.onSuccess();
                }
                flow.addOnFailureListener{e-> resultListener.onException(e) }
            } else {
                // The review request failed, pass its exception on
                resultListener.onException(task.exception)
            }
        }
    }

    /**
     * Resets the action and run counters so the next-time thresholds count from now, and writes
     * the cached review count plus one (2 becomes 3).
     */
    private fun updatePreferencesAfterShowReview() {
        _reviewPreferences.setLong(ReviewPreferences.Types.REVIEW_US_LAST_TIME, currentDate().time)
        _reviewPreferences.setLong(ReviewPreferences.Types.NUMBER_OF_ACTIONS, 0)
        _reviewPreferences.setLong(ReviewPreferences.Types.NUMBER_OF_RUNS, 0)
        _reviewPreferences.setLong(ReviewPreferences.Types.NUMBER_OF_REVIEWS, numberOfReviews + 1)
    }

    /**
     * A true result means the thresholds were met and showFlow was called; whether the flow then
     * succeeded is only known later in the callbacks.
     */
    fun checkForRateUsDialog(operationActivity: ISupportLanguageOperationActivity): Boolean {
        var needShow = false

        _log.debug("---> " + _remoteConfigParametersProvider.remoteReviewConfig.report)

        numberOfReviews = _reviewPreferences.getLong(ReviewPreferences.Types.NUMBER_OF_REVIEWS,true)!!
        numberOfRuns = _reviewPreferences.getLong(ReviewPreferences.Types.NUMBER_OF_RUNS,true)!!
        numberOfActions = _reviewPreferences.getLong(ReviewPreferences.Types.NUMBER_OF_ACTIONS,true)!!
        // The current time is the default here, so when it is returned daysDiff is 0 and only a
        // zero delay allows the first prompt.
        lastDateInMilliseconds = _reviewPreferences.getLong(ReviewPreferences.Types.REVIEW_US_LAST_TIME,true, currentDate().time)
        val currentDateInMillis = currentDate().time

        // abs counts a future stored time like a past one, and toDays truncates: 3 days 20 hours
        // gives 3, which meets a delay of 3 but not one of 4.
        val daysDiff = TimeUnit.MILLISECONDS.toDays(abs(currentDateInMillis - lastDateInMilliseconds))

        if (numberOfReviews == 0L) {
            val firstTimeRunsNumberFromCondition =
                _remoteConfigParametersProvider.remoteReviewConfig.askReviewFirstTimeRuns
            val firstTimeActionsNumberFromCondition =
                _remoteConfigParametersProvider.remoteReviewConfig.askReviewFirstTimeActions
            val firstTimeDelayFromCondition =
                _remoteConfigParametersProvider.remoteReviewConfig.askReviewFirstTimeDelay

            // All three must hold: with thresholds of 5 runs, 10 actions and 2 days, 6 runs and 12
            // actions after 3 days qualify, but 4 runs do not.
            if (daysDiff >= firstTimeDelayFromCondition && numberOfRuns >= firstTimeRunsNumberFromCondition && numberOfActions >= firstTimeActionsNumberFromCondition) {

                needShow = true

                showFlow(
                    operationActivity,
                    object : IFlowResultListener {
                        override fun onSuccess() {
                            updatePreferencesAfterShowReview()
                        }

                        override fun onException(ex: Exception?) {
                            _log.error(
                                "ReviewUsHelper::checkForRateUsDialog",
                                ex
                            )
                        }
                    })
            }

            // Each logged value is the threshold minus the current count, so it shows what is
            // still missing and goes negative once that threshold is passed.
            _log.debug("---> noreview, daysDiff = ${(firstTimeDelayFromCondition - daysDiff)}, numberOfRuns = ${(firstTimeRunsNumberFromCondition - numberOfRuns)}, numberOfActions = ${(firstTimeActionsNumberFromCondition - numberOfActions)}")
        } else {
            val nextTimeRunsNumberFromCondition =
                _remoteConfigParametersProvider.remoteReviewConfig.askReviewNextTimeRuns
            val nextTimeActionsNumberFromCondition =
                _remoteConfigParametersProvider.remoteReviewConfig.askReviewNextTimeActions
            val nextTimeDelayFromCondition =
                _remoteConfigParametersProvider.remoteReviewConfig.askReviewNextTimeDelay

            if (daysDiff >= nextTimeDelayFromCondition) {
                if (numberOfRuns >= nextTimeRunsNumberFromCondition && numberOfActions >= nextTimeActionsNumberFromCondition) {

                    needShow = true

                    showFlow(
                        operationActivity,
                        object : IFlowResultListener {
                            override fun onSuccess() {
                                updatePreferencesAfterShowReview()
                            }

                            override fun onException(ex: Exception?) {
                                _log.error(
                                    "ReviewUsHelper::checkForRateUsDialog",
                                    ex
                                )
                            }
                        })
                }
            }

            _log.debug("---> review = $numberOfReviews, daysDiff = ${(nextTimeDelayFromCondition - daysDiff)}, numberOfRuns = ${(nextTimeRunsNumberFromCondition - numberOfRuns)}, numberOfActions = ${(nextTimeActionsNumberFromCondition - numberOfActions)}")
        }

        // This runs after every check, synchronously, so a later successful launch resets the
        // count to 0 after this increment.
        _reviewPreferences.setLong(ReviewPreferences.Types.NUMBER_OF_ACTIONS, (numberOfActions + 1))

        return needShow
    }

    /**
     * Carries the single outcome of showFlow: onSuccess after a launch succeeds, or onException
     * when the info request or the launch fails.
     */
    internal interface IFlowResultListener {
        fun onSuccess()
        fun onException(ex: Exception?)
    }
}
