/*
 * Decides when to ask the user to rate the app, and runs the rate, feedback-mail and postpone
 * flows that follow, keeping all of its progress in PreferenceParams. checkForRateUsDialog is the
 * entry point. It picks one of three stages from the RATE_US_WANT_TO_SHOW,
 * RATE_US_WANT_TO_SHOW_SECOND_TRY and RATE_US_WANT_TO_SHOW_THIRD_TRY flags, counts RATE_US_COUNTER
 * down by one per call, and compares the days since RATE_US_LAST_DATE with a threshold for that
 * stage. When both gates pass, it opens one of four dialog variants, whose listeners report an
 * event through FirebaseEventsHelper.selectContent, rewrite the stage flags, counter and last
 * date, and may call runRateUs or runFeedback. So the flags one dialog writes decide which branch
 * and threshold the next check uses.
 */
package com.syladex.fc.helpers

import U2.b_2
import U2.g_2
import app.util2.Logger as h_2
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.syladex.fc.R
import com.syladex.fc.dialogs.SyladexToast
import com.syladex.fc.dialogs.likeus.LikeUsDialog
import com.syladex.fc.dialogs.likeus.LikeUsSecondTryDialog
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.presentation.enums.SeverityType
import java.util.EnumMap
import java.util.concurrent.TimeUnit
import q3.q_2

/**
 * Holds no fields that change; all schedule state is read from and written to PreferenceParams on
 * each call, so every caller shares one schedule.
 */
object LikeUsHelper {
    private const val APP_NAME = "com.syladex.fc"
    /**
     * The sole recipient of the feedback mail, wrapped into a one-element String array because the
     * standard EMAIL extra expects an array.
     */
    private const val EMAIL_FEEDBACK_LOGIN = "feedback@mail.example"

    // Generate deviceInfo text
    private fun generateDeviceInfoText(activity: Activity): String {
        // Casts the activity's application to MainApplication, so any other Application type
        // throws ClassCastException here; runFeedback catches that, and no mail chooser appears.
        return (activity.application as MainApplication).generalProvider.servicesProvider.deviceInfoService.getFeedbackText(true)
    }

    /**
     * Lowers the stored RATE_US_COUNTER by one per call, never below 0, and returns the value
     * after lowering it. With 10 passed as the fallback, the first call stores and returns 9 and
     * the tenth returns 0; after that every call returns 0 until a dialog listener writes a new
     * count. A stored value of 0 or less is returned as is and not rewritten.
     */
    private fun getRateUsCounter(): Int {
        val preferenceParams = PreferenceParams.getInstance()
        val prefRateUsCounterName = PreferenceParams.Types.RATE_US_COUNTER
        val number = preferenceParams.getParam(prefRateUsCounterName, 10)
        var rateUsCounter = number.toInt()
        if (rateUsCounter > 0) {
            rateUsCounter--
            preferenceParams.setParam(prefRateUsCounterName, rateUsCounter)
        }
        return rateUsCounter
    }

    // Run FeedBack Us
    fun runFeedback(activity: Activity) {
        // Builds a SENDTO intent with a mailto: data URI, addressed to EMAIL_FEEDBACK_LOGIN, with
        // the device info text as its body, then passes a chooser wrapping it, with 100 and null,
        // to androidx.core.app.b_2.y. Every exception, including a failed application cast, is
        // caught and given to h_2.error, so callers see no failure.
        try {
            val sendIntent = Intent("android.intent.action.SENDTO")
            val resourceControl = g_2.c()
            sendIntent.data = Uri.parse("mailto:")
            sendIntent.putExtra("android.intent.extra.EMAIL", arrayOf(EMAIL_FEEDBACK_LOGIN))
            sendIntent.putExtra("android.intent.extra.SUBJECT", resourceControl.d(R.string.feedback_email_title))
            sendIntent.putExtra("android.intent.extra.TEXT", generateDeviceInfoText(activity))
            androidx.core.app.b_2.y(
                activity,
                Intent.createChooser(
                    sendIntent,
                    resourceControl.d(R.string.action_caption_feedback_title)
                ),
                100,
                null
            )
        } catch (exception: Exception) {
            h_2.error("LikeUsHelper::runFeedback", exception)
        }
    }

    // Run Rate Us
    fun runRateUs(activity: Activity) {
        // Delegates to showReviewUsDialog; each RATE result in the dialog listeners reaches the
        // store page through this call.
        showReviewUsDialog(activity)
    }

    // Run Review Us dialog
    fun showReviewUsDialog(activity: Activity) {
        try {
            val uri = Uri.parse("market://details?id=com.syladex.fc")
            val goToMarket = Intent("android.intent.action.VIEW", uri)
            activity.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            SyladexToast.makeText(
                activity,
                g_2.c().d(R.string.feedback_rate_us_error),
                Toast.LENGTH_SHORT,
                SeverityType.ERROR
            ).show()
        }
    }

    // Show Like Us Dialog (first try)
    private fun showLikeUsDialogFirstTry(activity: Activity) {
        // Main-stage prompt used once RATE_US_HAS_BEEN_SHOWED exists. On each result it logs an
        // event and rewrites state: RATE and ALREADY_RATED move to the third-try stage and
        // FEEDBACK to the second-try stage, each with a counter of 10. SHOW_LATE keeps the main
        // stage but sets RATE_US_WANT_TO_SHOW_SECOND_TIME, with a counter of 7.
        val preferenceParams = PreferenceParams.getInstance()
        val application = activity.application
        val hasBeenShowed = PreferenceParams.Types.RATE_US_HAS_BEEN_SHOWED
        val wantToShow = PreferenceParams.Types.RATE_US_WANT_TO_SHOW
        val wantToShowSecondTime = PreferenceParams.Types.RATE_US_WANT_TO_SHOW_SECOND_TIME
        val wantToShowSecondTry = PreferenceParams.Types.RATE_US_WANT_TO_SHOW_SECOND_TRY
        val wantToShowThirdTry = PreferenceParams.Types.RATE_US_WANT_TO_SHOW_THIRD_TRY
        val rateUsLastDate = PreferenceParams.Types.RATE_US_LAST_DATE
        val rateUsEvery = PreferenceParams.Types.RATE_US_COUNTER
        // Written before the dialog appears, whichever result follows; checkForRateUsDialog
        // queries this key with isParam to choose this method over showLikeUsDialogInitially.
        preferenceParams.setParam(hasBeenShowed, 1)
        FirebaseEventsHelper.selectContent(application, FirebaseEventsHelper.Event.LIKE_US_DIALOG)
        LikeUsDialog.Builder(activity, object : LikeUsDialog.Listener {
            override fun onClick(result: LikeUsDialog.ResultType) {
                when (result) {
                    LikeUsDialog.ResultType.RATE -> {
                        FirebaseEventsHelper.selectContent(application, FirebaseEventsHelper.Event.LIKE_US_RATE)
                        // Leaves the main stage and arms the third try, so the next prompt is
                        // showLikeUsDialogThirdTry, after the counter runs out and 20 days pass.
                        preferenceParams.setParam(wantToShow, false)
                        preferenceParams.setParam(wantToShowSecondTry, false)
                        preferenceParams.setParam(wantToShowThirdTry, true)
                        preferenceParams.setParam(rateUsEvery, 10)
                        // Resetting the last date restarts the day count that the next stage's
                        // threshold is measured against.
                        preferenceParams.setParam(rateUsLastDate, b_2.a.x().time)
                        runRateUs(activity)
                    }

                    LikeUsDialog.ResultType.FEEDBACK -> {
                        FirebaseEventsHelper.selectContent(application, FirebaseEventsHelper.Event.LIKE_US_FEEDBACK)
                        // Arms the second try instead, whose prompt waits 10 days.
                        preferenceParams.setParam(wantToShow, false)
                        preferenceParams.setParam(wantToShowSecondTry, true)
                        preferenceParams.setParam(wantToShowThirdTry, false)
                        preferenceParams.setParam(rateUsEvery, 10)
                        preferenceParams.setParam(rateUsLastDate, b_2.a.x().time)
                        runFeedback(activity)
                    }

                    LikeUsDialog.ResultType.ALREADY_RATED -> {
                        FirebaseEventsHelper.selectContent(application, FirebaseEventsHelper.Event.ALREADY_US_RATE)
                        // Same state changes as RATE, but no store page is opened.
                        preferenceParams.setParam(wantToShow, false)
                        preferenceParams.setParam(wantToShowSecondTry, false)
                        preferenceParams.setParam(wantToShowThirdTry, true)
                        preferenceParams.setParam(rateUsEvery, 10)
                        preferenceParams.setParam(rateUsLastDate, b_2.a.x().time)
                    }

                    LikeUsDialog.ResultType.SHOW_LATE -> {
                        FirebaseEventsHelper.selectContent(application, FirebaseEventsHelper.Event.LIKE_US_LATER)
                        // Stays in the main stage. This key raises the next main-stage threshold
                        // to 5 days, and a counter of 7 reaches 0 on the seventh later check: 7
                        // becomes 6 on the first, and 1 becomes 0 on the seventh.
                        preferenceParams.setParam(wantToShowSecondTime, true)
                        preferenceParams.setParam(rateUsEvery, 7)
                        preferenceParams.setParam(rateUsLastDate, b_2.a.x().time)
                    }
                }
            }
        })
            .restrictWidth(
                b_2.a.R(activity, R.dimen.popupLikeUsDialogSize).getFloat()
            )
            .show()
    }

    // Show Like Us Dialog Initially
    private fun showLikeUsDialogInitially(activity: Activity) {
        // First prompt, reached while RATE_US_HAS_BEEN_SHOWED is absent; it writes that key too
        // and calls enableAlreadyRatedLabel(false), and the else branch ignores any other result.
        // RATE and FEEDBACK move stages as in showLikeUsDialogFirstTry. SHOW_LATE sets the counter
        // to 3 without writing RATE_US_WANT_TO_SHOW_SECOND_TIME, so the next main-stage prompt is
        // showLikeUsDialogFirstTry, gated at 3 days.
        val preferenceParams = PreferenceParams.getInstance()
        val application = activity.application
        val hasBeenShowed = PreferenceParams.Types.RATE_US_HAS_BEEN_SHOWED
        val wantToShow = PreferenceParams.Types.RATE_US_WANT_TO_SHOW
        val wantToShowSecondTry = PreferenceParams.Types.RATE_US_WANT_TO_SHOW_SECOND_TRY
        val wantToShowThirdTry = PreferenceParams.Types.RATE_US_WANT_TO_SHOW_THIRD_TRY
        val rateUsLastDate = PreferenceParams.Types.RATE_US_LAST_DATE
        val rateUsEvery = PreferenceParams.Types.RATE_US_COUNTER
        preferenceParams.setParam(hasBeenShowed, 1)
        FirebaseEventsHelper.selectContent(application, FirebaseEventsHelper.Event.LIKE_US_DIALOG)
        LikeUsDialog.Builder(activity, object : LikeUsDialog.Listener {
            override fun onClick(result: LikeUsDialog.ResultType) {
                when (result) {
                    LikeUsDialog.ResultType.RATE -> {
                        FirebaseEventsHelper.selectContent(application, FirebaseEventsHelper.Event.LIKE_US_RATE)
                        preferenceParams.setParam(wantToShow, false)
                        preferenceParams.setParam(wantToShowSecondTry, false)
                        preferenceParams.setParam(wantToShowThirdTry, true)
                        // 11 here, where the other first-prompt results use 10, so the counter
                        // reaches 0 on the eleventh later check.
                        preferenceParams.setParam(rateUsEvery, 11)
                        preferenceParams.setParam(rateUsLastDate, b_2.a.x().time)
                        runRateUs(activity)
                    }

                    LikeUsDialog.ResultType.FEEDBACK -> {
                        FirebaseEventsHelper.selectContent(application, FirebaseEventsHelper.Event.LIKE_US_FEEDBACK)
                        preferenceParams.setParam(wantToShow, false)
                        preferenceParams.setParam(wantToShowSecondTry, true)
                        preferenceParams.setParam(wantToShowThirdTry, false)
                        preferenceParams.setParam(rateUsEvery, 10)
                        preferenceParams.setParam(rateUsLastDate, b_2.a.x().time)
                        runFeedback(activity)
                    }

                    LikeUsDialog.ResultType.SHOW_LATE -> {
                        FirebaseEventsHelper.selectContent(application, FirebaseEventsHelper.Event.LIKE_US_LATER)
                        preferenceParams.setParam(rateUsEvery, 3)
                        preferenceParams.setParam(rateUsLastDate, b_2.a.x().time)
                    }

                    else -> {}
                }
            }
        })
            .restrictWidth(b_2.a.R(activity, R.dimen.popupLikeUsDialogSize).getFloat())
            .enableAlreadyRatedLabel(false)
            .show()
    }

    // Show Like Us Dialog (second try)
    private fun showLikeUsDialogSecondTry(activity: Activity) {
        // Prompt for the second-try stage, armed by a FEEDBACK result in a main-stage dialog and
        // gated at 10 days. The map links each generic event key to a list built by q_2.e around a
        // second-try event, and every log call takes element 0 of the list stored under the
        // generic key. checkNotNull passes because all five keys are filled before the dialog is
        // built.
        val application = activity.application
        val preferenceParams = PreferenceParams.getInstance()
        val map = EnumMap<FirebaseEventsHelper.Event, List<FirebaseEventsHelper.Event>>(FirebaseEventsHelper.Event::class.java)
        val mId = FirebaseEventsHelper.Event.RATE_US_DIALOG
        val mIdList = q_2.e(FirebaseEventsHelper.Event.LIKE_US_DIALOG_SECOND_TRY)
        map[mId] = mIdList
        map[FirebaseEventsHelper.Event.RATE_US_LATER] =
                q_2.e(FirebaseEventsHelper.Event.LIKE_US_LATER_SECOND_TRY)
        map[FirebaseEventsHelper.Event.RATE_US_FEEDBACK] =
                q_2.e(FirebaseEventsHelper.Event.LIKE_US_FEEDBACK_SECOND_TRY)
        map[FirebaseEventsHelper.Event.RATE_US_RATE] =
                q_2.e(FirebaseEventsHelper.Event.LIKE_US_RATE_SECOND_TRY)
        map[FirebaseEventsHelper.Event.ALREADY_US_RATE] =
                q_2.e(FirebaseEventsHelper.Event.LIKE_US_ALREADY_RATE_SECOND_TRY)
        // Logs the dialog-shown event once per display, before the dialog is built.
        FirebaseEventsHelper.selectContent(
            application,
            (checkNotNull(map[mId]) as MutableList<FirebaseEventsHelper.Event?>)[0]
        )
        LikeUsSecondTryDialog.Builder(activity, object : LikeUsSecondTryDialog.Listener {
            override fun onClick(result: LikeUsSecondTryDialog.ResultType) {
                when (result) {
                    LikeUsSecondTryDialog.ResultType.RATE -> {
                        FirebaseEventsHelper.selectContent(
                            application,
                            (checkNotNull(map[FirebaseEventsHelper.Event.RATE_US_RATE]) as MutableList<FirebaseEventsHelper.Event?>)[0]
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_COUNTER,
                            7
                        )
                        // RATE and ALREADY_RATED clear all three stage flags, so
                        // checkForRateUsDialog then takes no branch and no further prompt appears.
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_WANT_TO_SHOW,
                            false
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_WANT_TO_SHOW_SECOND_TRY,
                            false
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_WANT_TO_SHOW_THIRD_TRY,
                            false
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_LAST_DATE,
                            b_2.a.x().time
                        )
                        runRateUs(activity)
                    }

                    LikeUsSecondTryDialog.ResultType.FEEDBACK -> {
                        FirebaseEventsHelper.selectContent(
                            application,
                            (checkNotNull(map[FirebaseEventsHelper.Event.RATE_US_FEEDBACK]) as MutableList<FirebaseEventsHelper.Event?>)[0]
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_COUNTER,
                            5
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_WANT_TO_SHOW,
                            false
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_WANT_TO_SHOW_SECOND_TRY,
                            false
                        )
                        // FEEDBACK moves on to the third-try stage, with a counter of 5 and its
                        // 20-day threshold.
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_WANT_TO_SHOW_THIRD_TRY,
                            true
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_LAST_DATE,
                            b_2.a.x().time
                        )
                        runFeedback(activity)
                    }

                    LikeUsSecondTryDialog.ResultType.ALREADY_RATED -> {
                        FirebaseEventsHelper.selectContent(
                            application,
                            (checkNotNull(map[FirebaseEventsHelper.Event.ALREADY_US_RATE]) as MutableList<FirebaseEventsHelper.Event?>)[0]
                        )
                        // ALREADY_RATED leaves RATE_US_COUNTER as it was, unlike the other three
                        // results.
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_WANT_TO_SHOW,
                            false
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_WANT_TO_SHOW_SECOND_TRY,
                            false
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_WANT_TO_SHOW_THIRD_TRY,
                            false
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_LAST_DATE,
                            b_2.a.x().time
                        )
                    }

                    LikeUsSecondTryDialog.ResultType.SHOW_LATE -> {
                        FirebaseEventsHelper.selectContent(
                            application,
                            (checkNotNull(map[FirebaseEventsHelper.Event.RATE_US_LATER]) as MutableList<FirebaseEventsHelper.Event?>)[0]
                        )
                        // Only the counter and the date change, so this stage's flag stays set and
                        // the same dialog returns after three more checks and 10 more days.
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_COUNTER,
                            3
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_LAST_DATE,
                            b_2.a.x().time
                        )
                    }
                }
            }
        })
            .show()
    }

    // Show Like Us Dialog (third try)
    private fun showLikeUsDialogThirdTry(activity: Activity) {
        // Last stage, armed by RATE or ALREADY_RATED in showLikeUsDialogFirstTry or
        // showLikeUsDialogInitially, or by FEEDBACK in the second try, and gated at 20 days. It
        // builds the same event map with third-try events and uses the same dialog class. RATE,
        // FEEDBACK and ALREADY_RATED all clear every stage flag without setting the counter;
        // SHOW_LATE keeps the stage with a counter of 7.
        val application = activity.application
        val preferenceParams = PreferenceParams.getInstance()
        val map = EnumMap<FirebaseEventsHelper.Event, List<FirebaseEventsHelper.Event>>(FirebaseEventsHelper.Event::class.java)
        val mId = FirebaseEventsHelper.Event.RATE_US_DIALOG
        val mIdList = q_2.e(FirebaseEventsHelper.Event.LIKE_US_DIALOG_THIRD_TRY)
        map[mId] = mIdList
        map[FirebaseEventsHelper.Event.RATE_US_LATER] =
                q_2.e(FirebaseEventsHelper.Event.LIKE_US_LATER_THIRD_TRY)
        map[FirebaseEventsHelper.Event.RATE_US_FEEDBACK] =
                q_2.e(FirebaseEventsHelper.Event.LIKE_US_FEEDBACK_THIRD_TRY)
        map[FirebaseEventsHelper.Event.RATE_US_RATE] =
                q_2.e(FirebaseEventsHelper.Event.LIKE_US_RATE_THIRD_TRY)
        map[FirebaseEventsHelper.Event.ALREADY_US_RATE] =
                q_2.e(FirebaseEventsHelper.Event.LIKE_US_ALREADY_RATE_THIRD_TRY)
        FirebaseEventsHelper.selectContent(
            application,
            (checkNotNull(map[mId]) as MutableList<FirebaseEventsHelper.Event?>)[0]
        )
        LikeUsSecondTryDialog.Builder(activity, object : LikeUsSecondTryDialog.Listener {
            override fun onClick(result: LikeUsSecondTryDialog.ResultType) {
                when (result) {
                    LikeUsSecondTryDialog.ResultType.RATE -> {
                        FirebaseEventsHelper.selectContent(
                            application,
                            (checkNotNull(map[FirebaseEventsHelper.Event.RATE_US_RATE]) as MutableList<FirebaseEventsHelper.Event?>)[0]
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_WANT_TO_SHOW,
                            false
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_WANT_TO_SHOW_SECOND_TRY,
                            false
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_WANT_TO_SHOW_THIRD_TRY,
                            false
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_LAST_DATE,
                            b_2.a.x().time
                        )
                        runRateUs(activity)
                    }

                    LikeUsSecondTryDialog.ResultType.FEEDBACK -> {
                        FirebaseEventsHelper.selectContent(
                            application,
                            (checkNotNull(map[FirebaseEventsHelper.Event.RATE_US_FEEDBACK]) as MutableList<FirebaseEventsHelper.Event?>)[0]
                        )
                        // Here FEEDBACK ends the prompts, unlike in the second try, where it arms
                        // this stage.
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_WANT_TO_SHOW,
                            false
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_WANT_TO_SHOW_SECOND_TRY,
                            false
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_WANT_TO_SHOW_THIRD_TRY,
                            false
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_LAST_DATE,
                            b_2.a.x().time
                        )
                        runFeedback(activity)
                    }

                    LikeUsSecondTryDialog.ResultType.ALREADY_RATED -> {
                        FirebaseEventsHelper.selectContent(
                            application,
                            (checkNotNull(map[FirebaseEventsHelper.Event.ALREADY_US_RATE]) as MutableList<FirebaseEventsHelper.Event?>)[0]
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_WANT_TO_SHOW,
                            false
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_WANT_TO_SHOW_SECOND_TRY,
                            false
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_WANT_TO_SHOW_THIRD_TRY,
                            false
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_LAST_DATE,
                            b_2.a.x().time
                        )
                    }

                    LikeUsSecondTryDialog.ResultType.SHOW_LATE -> {
                        FirebaseEventsHelper.selectContent(
                            application,
                            (checkNotNull(map[FirebaseEventsHelper.Event.RATE_US_LATER]) as MutableList<FirebaseEventsHelper.Event?>)[0]
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_COUNTER,
                            7
                        )
                        preferenceParams.setParam(
                            PreferenceParams.Types.RATE_US_LAST_DATE,
                            b_2.a.x().time
                        )
                    }
                }
            }
        })
            .show()
    }

    // update RATE_US_LAST_DATE
    private fun updateRateUsLastDate() {
        // Seeds RATE_US_LAST_DATE with b_2.a.y() only when the key is absent; an existing date,
        // such as one written by a dialog listener, is left as it is.
        val preferenceParams = PreferenceParams.getInstance()
        val rateUsLastDateName = PreferenceParams.Types.RATE_US_LAST_DATE
        if (false == preferenceParams.isParam(rateUsLastDateName)) {
            preferenceParams.setParam(rateUsLastDateName, b_2.a.y())
        }
    }

    // Check for Like Us Dialog
    fun checkForRateUsDialog(activity: Activity): Boolean {
        // Returns true only when this call opened a dialog. At most one stage branch runs per
        // call, tested in the order main, second try, third try. RATE_US_WANT_TO_SHOW falls back
        // to true, so with nothing stored the main stage runs. Any exception inside is caught and
        // logged, and result stays false unless it was already set.
        var result = false
        val preferenceParams = PreferenceParams.getInstance()
        try {
            if (preferenceParams.getParam(PreferenceParams.Types.RATE_US_WANT_TO_SHOW, true)) {
                // Each branch first seeds a missing date, then lowers the counter. The counter
                // falls on every call within the branch, whether or not the day gate later passes.
                updateRateUsLastDate()
                var rateUsEvery = getRateUsCounter()
                val dateOfRateUs =
                preferenceParams.getParam(
                    PreferenceParams.Types.RATE_US_LAST_DATE,
                    b_2.a.x().time
                )
                val timeNow = b_2.a.x().time
                // toDays truncates the absolute difference to whole days, so the order of the two
                // values does not matter. A difference of 259,199,999 gives 2 and 259,200,000
                // gives 3, and only the second passes a 3-day threshold.
                val millisecondsCoefficient = TimeUnit.MILLISECONDS.toDays(
                    Math.abs(
                        (
                            checkNotNull(
                                dateOfRateUs
                            ) - timeNow
                            )
                    )
                )
                // Main-stage threshold: 1 day while RATE_US_HAS_BEEN_SHOWED is absent, 3 after a
                // prompt has set it, and 5 once SHOW_LATE in showLikeUsDialogFirstTry has set
                // RATE_US_WANT_TO_SHOW_SECOND_TIME. That key is tested first because
                // RATE_US_HAS_BEEN_SHOWED is also set by then.
                var expectedDaysCoefficient = 1
                if (preferenceParams.isParam(PreferenceParams.Types.RATE_US_WANT_TO_SHOW_SECOND_TIME)) {
                    expectedDaysCoefficient = 5
                } else if (preferenceParams.isParam(PreferenceParams.Types.RATE_US_HAS_BEEN_SHOWED)) {
                    expectedDaysCoefficient = 3
                }
                // Both gates must hold. With the counter at 0 but only 2 of 3 days gone, nothing
                // appears, and the next call passes the counter gate again because the counter
                // stays at 0.
                if (rateUsEvery == 0 && millisecondsCoefficient >= expectedDaysCoefficient) {
                    // RATE_US_HAS_BEEN_SHOWED picks the variant; both variants write it and
                    // nothing here removes it, so showLikeUsDialogInitially is not chosen again
                    // once either variant has run.
                    if (preferenceParams.isParam(PreferenceParams.Types.RATE_US_HAS_BEEN_SHOWED)) {
                        showLikeUsDialogFirstTry(activity)
                    } else {
                        showLikeUsDialogInitially(activity)
                    }
                    result = true
                }
            } else if (preferenceParams.getParam(PreferenceParams.Types.RATE_US_WANT_TO_SHOW_SECOND_TRY, false)
            ) {
                // Second stage, reached only while RATE_US_WANT_TO_SHOW is false; same counter and
                // date steps, with a fixed 10-day threshold.
                updateRateUsLastDate()
                var rateUsEvery = getRateUsCounter()
                val dateOfRateUs =
                preferenceParams.getParam(
                    PreferenceParams.Types.RATE_US_LAST_DATE,
                    b_2.a.x().time
                )
                val timeNow = b_2.a.x().time
                val millisecondsCoefficient =
                TimeUnit.MILLISECONDS.toDays(Math.abs((dateOfRateUs!! - timeNow)))
                val expectedDaysCoefficient = 10
                if (rateUsEvery == 0 && millisecondsCoefficient >= expectedDaysCoefficient) {
                    showLikeUsDialogSecondTry(activity)
                    result = true
                }
            } else if (preferenceParams.getParam(PreferenceParams.Types.RATE_US_WANT_TO_SHOW_THIRD_TRY, false)
            ) {
                // Third stage, reached only when both earlier flags are false; same steps, with a
                // fixed 20-day threshold.
                updateRateUsLastDate()
                var rateUsEvery = getRateUsCounter()
                val dateOfRateUs =
                preferenceParams.getParam(
                    PreferenceParams.Types.RATE_US_LAST_DATE,
                    b_2.a.x().time
                )
                val timeNow = b_2.a.x().time
                val millisecondsCoefficient =
                TimeUnit.MILLISECONDS.toDays(Math.abs((dateOfRateUs!! - timeNow)))
                val expectedDaysCoefficient = 20
                if (rateUsEvery == 0 && millisecondsCoefficient >= expectedDaysCoefficient) {
                    showLikeUsDialogThirdTry(activity)
                    result = true
                }
            }
        } catch (e: Exception) {
            h_2.error("runSynchronizationAfterBackup", e)
        }
        return result
    }
}
