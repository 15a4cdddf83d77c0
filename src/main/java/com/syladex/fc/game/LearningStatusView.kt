/*
 * Shows the learning progress footer of the game screen: a percentage bar and label, a one-based
 * record counter, and a coloured status text for the current Leitner box. Every view is looked up
 * once when the object is built, so it must be created after the activity's content view with
 * these ids is set. If a lookup found nothing, the non-null property type would throw.
 * updateStatus refreshes all parts from one state and then makes the footer visible.
 */
package com.syladex.fc.game

import U2.Localizer
import U2.ThemeColorHelper

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.syladex.fc.R
import com.syladex.fc.helpers.SpannableHelper
import com.syladex.fc.statistic.sqlite.IState

class LearningStatusView(private val _activity: AppCompatActivity, private val _localizer: Localizer) {
    private var _textViewProgressLabel: TextView = _activity.findViewById<TextView>(R.id.textview_progress_text)
    private var _textViewProgressCurrentRecord: TextView = _activity.findViewById<TextView>(R.id.textview_progress_current_record)
    private var _textViewProgressAllRecords: TextView = _activity.findViewById<TextView>(R.id.textview_progress_all_records)
    private var _textViewStatus: TextView = _activity.findViewById<TextView>(R.id.textview_learned_box)
    private var _progressBar: ProgressBar = _activity.findViewById<ProgressBar>(R.id.progressbar_progress)
    private var _linearLayoutStatusHeader: ConstraintLayout = _activity.findViewById<ConstraintLayout>(R.id.layout_bottom_toolbar)
    /**
     * The visibility is written only when it differs from the requested state. Hiding uses GONE,
     * so the footer takes no layout space. A footer that is already INVISIBLE counts as hidden and
     * is left as it is when show is false.
     */
    fun showLearningStatus(show: Boolean) {
        if ((_linearLayoutStatusHeader.visibility == View.VISIBLE) != show) {
            _linearLayoutStatusHeader.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    fun updateLearningProgress(state: IState) {
        // The fraction is scaled to a whole percent by truncation, so 0.456 becomes 45. The same
        // value feeds both the bar and the label.
        val progress = (state.progress * 100).toInt()
        _progressBar.progress = progress
        _textViewProgressLabel.text = _localizer.e(R.string.game_main_progress, progress)
    }

    fun updateLearningProgressInfo(currentRecord: Int, allRecords: Int) {
        // currentRecord is zero-based, so index 0 of 10 records is shown as "1" and " / 10".
        _textViewProgressCurrentRecord.text = (currentRecord + 1).toString()
        _textViewProgressAllRecords.text = " / $allRecords"
    }

    fun updateLearningStatus(state: IState) {
        val lblBoxNumber: String = _localizer.e(R.string.repeat_label_learning_status, state.getBox().order.toString())
        _textViewStatus.text = lblBoxNumber
        // A learned box is tested before a zero box, so a box reporting both gets the learned
        // colour. The label below uses the same order, so the colour and the text always agree.
        val colorLearnedStatus = if (state.getBox().isLearnedBox())
            ThemeColorHelper.l(_activity, R.attr.colorProgressBar)
        else if (state.getBox().isZeroBox())
            ThemeColorHelper.l(_activity, R.attr.colorDisabledText)
        else
            ThemeColorHelper.l(_activity, R.attr.colorProgressBarLearning)
        val lblStatus: String
        if (state.getBox().isLearnedBox())
            lblStatus = _localizer.d(R.string.repeat_label_learning_status_learned)
        else if (state.getBox().isZeroBox()) {
            lblStatus = _localizer.d(R.string.repeat_label_learning_status_not_learned)
        } else {
            // Only boxes that are neither learned nor zero show their order number in the label.
            lblStatus = _localizer.e(R.string.repeat_label_learning_leitner_status, state.getBox().order)
        }
        _textViewStatus.text = SpannableHelper.changeColor(lblStatus, colorLearnedStatus)
    }

    fun updateStatus(state: IState, currentRecord: Int, allRecords: Int) {
        updateLearningProgress(state)
        updateLearningStatus(state)
        updateLearningProgressInfo(currentRecord, allRecords)
        // The footer is shown last, after all its texts and the progress bar have been filled.
        showLearningStatus(true)
    }
}
