/*
 * Decides when to ask the user to rate the app, and stores each answer in the shared preferences
 * so that later decisions follow from it. A caller invokes checkForRateUsDialog. It picks a stage
 * from the RATE_US_WANT_TO_SHOW, RATE_US_WANT_TO_SHOW_SECOND_TRY and
 * RATE_US_WANT_TO_SHOW_THIRD_TRY flags, counts the call down on RATE_US_COUNTER and measures the
 * days since RATE_US_LAST_DATE. When both gates are open it shows one of four dialogs. Their click
 * handlers rewrite the flags, the counter and the date, which sets the next stage and how long it
 * waits. Choosing to rate opens the store listing through showReviewUsDialog, and choosing
 * feedback hands control back to the caller's callback.
 */
package com.syladex.fc.presentation.core.helpers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.util2.Localizer
import app.util2.Logger
import app.util2.currentDate
import app.util2.currentTimeMillis
import com.syladex.fc.R
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.infrastructure.preferences.PreferenceParams.Types
import com.syladex.fc.presentation.dialogs.likeus.LikeUsDialog
import com.syladex.fc.presentation.dialogs.likeus.LikeUsSecondTryDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.features.app.MainApplication
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Holds no fields of its own. All progress lives in PreferenceParams, so every check re-reads it,
 * and each dialog listener writes to the preferences object that was fetched when that dialog was
 * shown.
 */
object LikeUsHelper {

    /**
     * Package id used in the store URI. It is a constant, so the link does not follow the package
     * name of the running build.
     */
    private const val APP_NAME = "com.syladex.fc"

    /**
     * Requires the application context to be a MainApplication, otherwise the cast throws
     * ClassCastException.
     */
    private fun getLocalizer(context: Context): Localizer {
        return(context.applicationContext as MainApplication).dependencies.localizer
    }

    /**
     * Same cast precondition as getLocalizer. In checkForRateUsDialog this call sits outside the
     * try, so a failed cast reaches the caller instead of returning false.
     */
    private fun getPreferences(context: Context): PreferenceParams {
        return(context.applicationContext as MainApplication).dependencies.preferences
    }

    /**
     * Counts eligible checks down to zero and never below it. Every call consumes one step,
     * whether or not a dialog follows.
     */
    private fun getRateUsCounter(preferences: PreferenceParams): Int {
        // An unset counter starts at 10, so a fresh install needs ten active checks before the
        // counter gate opens.
        var counter = preferences.getParam(Types.RATE_US_COUNTER, 10)
        if (counter > 0) {
            // The prefix decrement stores and returns the new value. With a stored 1 it saves 0
            // and returns 0, which opens the gate on that same call. With a stored 0 nothing is
            // written and 0 is returned, so from then on only the days gate matters.
            preferences.setParam(Types.RATE_US_COUNTER, --counter)
        }
        return counter
    }

    /**
     * Used by every RATE handler below, so changing where "rate" leads only needs this one place.
     */
    fun runRateUs(activity: Activity) {
        showReviewUsDialog(activity)
    }

    fun showReviewUsDialog(activity: Activity) {
        try {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$APP_NAME")
                )
            )
        } catch (e: ActivityNotFoundException) {
            // Only ActivityNotFoundException is handled here, by showing a localized error toast.
            // Any other exception from startActivity propagates to the click handler that called
            // runRateUs.
            SyladexToast.makeText(
                activity,
                getLocalizer(activity)
                    .getString(R.string.feedback_rate_us_error),
                Toast.LENGTH_SHORT,
                SeverityType.ERROR
            )
                .show()
        }
    }

    /**
     * Stamps the current time only when no date is stored yet. Later calls keep the existing
     * value, so elapsed days count from the first active check or from the last dialog answer.
     */
    private fun updateRateUsLastDate(preferences: PreferenceParams) {
        if (preferences.isParam(Types.RATE_US_LAST_DATE) == false) {
            preferences.setParam(
                Types.RATE_US_LAST_DATE,
                currentTimeMillis()
            )
        }
    }

    /**
     * Returns true when this call showed a dialog and false when no dialog was due, when every
     * flag is off, or when an exception was caught. The user's answer is applied later by the
     * dialog listeners, not here.
     */
    fun checkForRateUsDialog(activity: Activity, onEmailSendListener: Function0<Unit>) : Boolean {
        // Fetched before the try, so a failure here is not turned into false.
        val preferences = getPreferences(activity)
        return try {
            // The branches are checked in order and the first true flag wins. RATE_US_WANT_TO_SHOW
            // defaults to true and the other two default to false, so a fresh install enters the
            // first branch.
            when {
                preferences.getParam(Types.RATE_US_WANT_TO_SHOW, true) -> {
                    // Must run before the date is read so the lookup below finds a stored value.
                    // The default argument is only a fallback.
                    updateRateUsLastDate(preferences)
                    // Decremented before the days test, so calls made while the days gate is still
                    // closed still use up counter steps.
                    val rateUsCounter = getRateUsCounter(preferences)
                    val lastDate = preferences.getParam(Types.RATE_US_LAST_DATE, currentDate().time)
                    val dateTimeNowLong = currentDate().time
                    // Taking the absolute value means a clock moved backwards also counts as
                    // elapsed time rather than giving a negative gap.
                    val diff = abs(dateTimeNowLong - lastDate)
                    // toDays truncates, so a gap of 47 hours counts as 1 day and 23 hours counts
                    // as 0.
                    val ellapsedDays: Long = TimeUnit.MILLISECONDS.toDays(diff)
                    // The wait grows with history. After the user postponed the first-try dialog
                    // (SECOND_TIME is set) it is 5 days. After any earlier dialog (HAS_BEEN_SHOWED
                    // is set) it is 3 days. Otherwise it is 1 day.
                    val threashhold = when {
                        preferences.isParam(Types.RATE_US_WANT_TO_SHOW_SECOND_TIME) -> 5 //second time
                        preferences.isParam(Types.RATE_US_HAS_BEEN_SHOWED) -> 3 //first time, postponed
                        else -> 1 //initially
                    }
                    // Both gates must be open. For example, a counter of 0 with 2 days elapsed
                    // shows a dialog only when the threshold is 1.
                    if (rateUsCounter == 0 && ellapsedDays >= threashhold) {
                        // Both dialogs set HAS_BEEN_SHOWED before they appear, so the initial
                        // dialog is shown at most once and later rounds of this branch use the
                        // first-try dialog.
                        if (!preferences.isParam(Types.RATE_US_HAS_BEEN_SHOWED)) {
                            showLikeUsDialogInitially(activity, onEmailSendListener)
                        } else {
                            showLikeUsDialogFirstTry(activity, onEmailSendListener)
                        }
                        // True means the dialog was shown, not that the user answered it.
                        true
                    } else {
                        false
                    }
                }
                // Reached only after a feedback answer turned RATE_US_WANT_TO_SHOW off and this
                // flag on. It uses the same counter and date logic with a fixed 10-day wait.
                preferences.getParam(Types.RATE_US_WANT_TO_SHOW_SECOND_TRY, false) -> {
                    updateRateUsLastDate(preferences)
                    val rateUsCounter = getRateUsCounter(preferences)
                    val lastDate = preferences.getParam(Types.RATE_US_LAST_DATE, currentDate().time)
                    val dateTimeNowLong = currentDate().time
                    val diff = abs(dateTimeNowLong - lastDate)
                    val ellapsedDays: Long = TimeUnit.MILLISECONDS.toDays(diff)
                    // After a feedback answer the counter is 10 and the date is reset, so this
                    // opens on the tenth check once 10 days have passed.
                    if (rateUsCounter == 0 && ellapsedDays >= 10) {
                        showLikeUsDialogSecondTry(activity, onEmailSendListener)
                        true
                    } else {
                        false
                    }
                }
                // The final stage, reached after a rate or already-rated answer, or after feedback
                // at the second try. The wait is fixed at 20 days.
                preferences.getParam(Types.RATE_US_WANT_TO_SHOW_THIRD_TRY, false) -> {
                    updateRateUsLastDate(preferences)
                    val rateUsCounter = getRateUsCounter(preferences)
                    val lastDate = preferences.getParam(Types.RATE_US_LAST_DATE, currentDate().time)
                    val dateTimeNowLong = currentDate().time
                    val diff = abs(dateTimeNowLong - lastDate)
                    val ellapsedDays: Long = TimeUnit.MILLISECONDS.toDays(diff)
                    // For example, after RATE in the initial dialog the counter is 11, so the
                    // eleventh check at 20 or more days since that click shows the dialog.
                    if (rateUsCounter == 0 && ellapsedDays >= 20) {
                        showLikeUsDialogThirdTry(activity, onEmailSendListener)
                        true
                    } else {
                        false
                    }
                }
                else -> {
                    // All three flags are off. This is the state after the user finished the
                    // second or third try. It touches neither the counter nor the date.
                    false
                }
            }
        } catch (ex: Exception) {
            // Any exception from the preferences or from building the dialogs ends here and is
            // reported to the caller as no dialog shown.
            Logger.error("runSynchronizationAfterBackup", ex)
            false
        }
    }

    /**
     * First dialog in the sequence. Its already-rated option is hidden by
     * enableAlreadyRatedLabel(false) on the builder below.
     */
    fun showLikeUsDialogInitially(activity: Activity,
                                  onEmailSendListener: Function0<Unit>) {
        val preferences = getPreferences(activity)
        // Written before show() so the flag is set even if no result ever arrives. The next check
        // then uses the first-try dialog and the 3-day wait.
        preferences.setParam(Types.RATE_US_HAS_BEEN_SHOWED, 1)
        LikeUsDialog.Builder(activity,
            object : LikeUsDialog.Listener {
                override fun onClick(result: LikeUsDialog.ResultType) {
                    when (result) {
                        // Postpones the prompt within the main flow. The counter of 3 and a fresh
                        // date mean the third check after 3 more days shows the first-try dialog.
                        LikeUsDialog.ResultType.SHOW_LATE -> {
                            preferences.setParam(
                                Types.RATE_US_COUNTER,
                                3
                            )
                            preferences.setParam(
                                Types.RATE_US_LAST_DATE,
                                currentDate().time
                            )
                        }
                        // Changes no state, since this option is hidden in this dialog.
                        LikeUsDialog.ResultType.ALREADY_RATED -> {
                        }
                        // Leaves the main flow and moves to the third-try stage, then opens the
                        // store. The state is saved before runRateUs, so a failed store launch
                        // does not undo it.
                        LikeUsDialog.ResultType.RATE -> {
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_SECOND_TRY,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_THIRD_TRY,
                                true
                            )
                            // 11 rather than 10, so the third try needs one extra check compared
                            // with the other paths into that stage.
                            preferences.setParam(
                                Types.RATE_US_COUNTER,
                                11
                            )
                            preferences.setParam(
                                Types.RATE_US_LAST_DATE,
                                currentDate().time
                            )
                            runRateUs(activity)
                        }
                        // Moves to the second-try stage. A counter of 10 and a fresh date mean 10
                        // checks and 10 days before it appears. The callback is invoked only after
                        // the state is saved.
                        LikeUsDialog.ResultType.FEEDBACK -> {
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_SECOND_TRY,
                                true
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_THIRD_TRY,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_COUNTER,
                                10
                            )
                            preferences.setParam(
                                Types.RATE_US_LAST_DATE,
                                currentDate().time
                            )
                            onEmailSendListener.invoke()
                        }
                    }
                }
            })
            .enableAlreadyRatedLabel(false)
            .show()
    }

    /**
     * Shown by the first branch once HAS_BEEN_SHOWED is set. Unlike the initial dialog, the
     * already-rated option is not hidden, so its answer changes state.
     */
    fun showLikeUsDialogFirstTry(activity: Activity,
                                 onEmailSendListener: Function0<Unit>) {
        val preferences = getPreferences(activity)
        // Already set in most paths, but rewriting it keeps the flag correct when this method is
        // called directly.
        preferences.setParam(Types.RATE_US_HAS_BEEN_SHOWED, 1)
        LikeUsDialog.Builder(activity,
            object : LikeUsDialog.Listener {
                override fun onClick(result: LikeUsDialog.ResultType) {
                    when (result) {
                        // SECOND_TIME raises the first-branch wait to 5 days, and the counter of 7
                        // needs seven more checks. A later postponement leaves the wait at 5.
                        LikeUsDialog.ResultType.SHOW_LATE -> {
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_SECOND_TIME,
                                true
                            )
                            preferences.setParam(
                                Types.RATE_US_COUNTER,
                                7
                            )
                            preferences.setParam(
                                Types.RATE_US_LAST_DATE,
                                currentDate().time
                            )
                        }
                        // Saves the same state as RATE below (third-try stage, counter 10, fresh
                        // date) but does not open the store.
                        LikeUsDialog.ResultType.ALREADY_RATED -> {
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_SECOND_TRY,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_THIRD_TRY,
                                true
                            )
                            preferences.setParam(
                                Types.RATE_US_COUNTER,
                                10
                            )
                            preferences.setParam(
                                Types.RATE_US_LAST_DATE,
                                currentDate().time
                            )
                        }
                        // Third-try stage with a counter of 10, so it appears on the tenth check
                        // after 20 days. The store opens only after the preferences are written.
                        LikeUsDialog.ResultType.RATE -> {
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_SECOND_TRY,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_THIRD_TRY,
                                true
                            )
                            preferences.setParam(
                                Types.RATE_US_COUNTER,
                                10
                            )
                            preferences.setParam(
                                Types.RATE_US_LAST_DATE,
                                currentDate().time
                            )
                            runRateUs(activity)
                        }
                        // Identical to the initial dialog's feedback path: second-try stage, 10
                        // checks and 10 days, then the caller's callback.
                        LikeUsDialog.ResultType.FEEDBACK -> {
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_SECOND_TRY,
                                true
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_THIRD_TRY,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_COUNTER,
                                10
                            )
                            preferences.setParam(
                                Types.RATE_US_LAST_DATE,
                                currentDate().time
                            )
                            onEmailSendListener.invoke()
                        }
                    }
                }
            }).show()
    }

    /**
     * Reached from the second-try branch. It does not touch HAS_BEEN_SHOWED, and its answers
     * either stay in this stage or leave it.
     */
    fun showLikeUsDialogSecondTry(activity: Activity,
                                  onEmailSendListener: Function0<Unit>) {
        val preferences = getPreferences(activity)
        LikeUsSecondTryDialog.Builder(activity,
            object : LikeUsSecondTryDialog.Listener {
                override fun onClick(result: LikeUsSecondTryDialog.ResultType) {
                    when (result) {
                        // Leaves the flags unchanged, so the same second-try branch fires again
                        // after three checks and 10 more days.
                        LikeUsSecondTryDialog.ResultType.SHOW_LATE -> {
                            preferences.setParam(
                                Types.RATE_US_COUNTER,
                                3
                            )
                            preferences.setParam(
                                Types.RATE_US_LAST_DATE,
                                currentDate().time
                            )
                        }
                        // Turns off all three flags, so every later check takes the else branch
                        // and returns false.
                        LikeUsSecondTryDialog.ResultType.ALREADY_RATED -> {
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_SECOND_TRY,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_THIRD_TRY,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_LAST_DATE,
                                currentDate().time
                            )
                        }
                        LikeUsSecondTryDialog.ResultType.RATE -> {
                            // All flags are turned off right after this write, so
                            // checkForRateUsDialog never reads this counter while that state
                            // lasts.
                            preferences.setParam(
                                Types.RATE_US_COUNTER,
                                7
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_SECOND_TRY,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_THIRD_TRY,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_LAST_DATE,
                                currentDate().time
                            )
                            runRateUs(activity)
                        }
                        // The only answer here that schedules another round: the third try after
                        // five checks and 20 days, then the caller's callback runs.
                        LikeUsSecondTryDialog.ResultType.FEEDBACK -> {
                            preferences.setParam(
                                Types.RATE_US_COUNTER,
                                5
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_SECOND_TRY,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_THIRD_TRY,
                                true
                            )
                            preferences.setParam(
                                Types.RATE_US_LAST_DATE,
                                currentDate().time
                            )
                            onEmailSendListener.invoke()
                        }
                    }
                }
            }).show()
    }

    /**
     * Reuses the second-try dialog type for the final stage. Only SHOW_LATE keeps the flow alive,
     * and every other answer turns all three flags off.
     */
    private fun showLikeUsDialogThirdTry(activity: Activity,
                                         onEmailSendListener: Function0<Unit>) {
        val preferences = getPreferences(activity)
        LikeUsSecondTryDialog.Builder(activity,
            object : LikeUsSecondTryDialog.Listener {
                override fun onClick(result: LikeUsSecondTryDialog.ResultType) {
                    when (result) {
                        // THIRD_TRY stays on, so the dialog returns after seven checks and 20 more
                        // days. This can repeat for as long as the user keeps postponing.
                        LikeUsSecondTryDialog.ResultType.SHOW_LATE -> {
                            preferences.setParam(
                                Types.RATE_US_COUNTER,
                                7
                            )
                            preferences.setParam(
                                Types.RATE_US_LAST_DATE,
                                currentDate().time
                            )
                        }
                        // Ends the flow with all flags off. The date is still refreshed, but with
                        // every flag off it is no longer read.
                        LikeUsSecondTryDialog.ResultType.ALREADY_RATED -> {
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_SECOND_TRY,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_THIRD_TRY,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_LAST_DATE,
                                currentDate().time
                            )
                        }
                        // Ends the flow like ALREADY_RATED, then opens the store listing.
                        LikeUsSecondTryDialog.ResultType.RATE -> {
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_SECOND_TRY,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_THIRD_TRY,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_LAST_DATE,
                                currentDate().time
                            )
                            runRateUs(activity)
                        }
                        // Ends the flow as well, and the callback runs after the preferences are
                        // written.
                        LikeUsSecondTryDialog.ResultType.FEEDBACK -> {
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_SECOND_TRY,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_WANT_TO_SHOW_THIRD_TRY,
                                false
                            )
                            preferences.setParam(
                                Types.RATE_US_LAST_DATE,
                                currentDate().time
                            )
                            onEmailSendListener.invoke()
                        }
                    }
                }
            }).show()
    }
}
