/*
 * Drives a learning status bar on a game screen: a progress bar with a percentage label, a
 * current/total record counter and a coloured text naming the card's box. All views are looked up
 * once, when the object is built, so it must be created after the activity's layout is set.
 * updateStatus is the combined entry point: it refreshes progress, box status and counter from an
 * IState and record indices, then makes the bar visible.
 */
package com.syladex.fc.presentation.features.games.views

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import app.util2.Localizer
import app.util2.getThemeColor

import com.syladex.fc.R
import com.syladex.fc.presentation.core.helpers.SpannableHelper
import com.syladex.fc.statistic.sqlite.IState

class LearningStatusView(private val _activity: AppCompatActivity, private val _localizer: Localizer) {

    /**
     * Each lookup casts to a non-null type, so a missing id in the current layout makes
     * construction throw rather than fail later.
     */
    private var _linearLayoutStatusHeader =
        _activity.findViewById<View>(R.id.layout_bottom_toolbar) as ConstraintLayout
    private var _progressBar =
        _activity.findViewById<View>(R.id.progressbar_progress) as ProgressBar
    private var _textViewProgressLabel =
        _activity.findViewById<View>(R.id.textview_progress_text) as TextView
    private var _textViewProgressCurrentRecord =
        _activity.findViewById<View>(R.id.textview_progress_current_record) as TextView
    private var _textViewProgressAllRecords =
        _activity.findViewById<View>(R.id.textview_progress_all_records) as TextView
    private var _textViewStatus =
        _activity.findViewById<View>(R.id.textview_learned_box) as TextView

    fun showLearningStatus(show: Boolean) {
        // isVisible is true only for VISIBLE, so an INVISIBLE bar is treated as hidden: show=true
        // makes it VISIBLE, while show=false leaves it INVISIBLE.
        if (_linearLayoutStatusHeader.isVisible) {
            if (!show) {
                // GONE rather than INVISIBLE, so the bar takes no space in the layout while
                // hidden.
                _linearLayoutStatusHeader.visibility = View.GONE
            }
        } else {
            if (show) {
                _linearLayoutStatusHeader.visibility = View.VISIBLE
            }
        }
    }

    fun updateLearningProgress(state: IState) {
        // state.progress is scaled by 100 and truncated, e.g. 0.456 gives 45, and that same value
        // feeds both the bar and the label.
        val progressPercent = (state.progress * 100).toInt()
        _progressBar.progress = progressPercent
        _textViewProgressLabel.text = _localizer.getString(R.string.game_main_progress, progressPercent)
    }

    fun updateLearningProgressInfo(currentRecord: Int, allRecords: Int) {
        // currentRecord is zero-based and shown one-based, e.g. (0, 12) shows "1" and " / 12".
        _textViewProgressCurrentRecord.text = "${currentRecord + 1}"
        _textViewProgressAllRecords.text = " / $allRecords"
    }

    fun updateLearningStatus(state: IState) {
        _textViewStatus.text = _localizer.getString(R.string.repeat_label_learning_status, state.box.order.toString())
        // The learned check comes first, so a box that is both learned and zero gets the learned
        // colour and text.
        val color: Int = when {
            state.box.isLearnedBox -> _activity.getThemeColor(R.attr.colorProgressBar)
            state.box.isZeroBox -> _activity.getThemeColor(R.attr.colorDisabledText)
            else -> _activity.getThemeColor(R.attr.colorProgressBarLearning)
        }

        val status: String = when {
            state.box.isLearnedBox -> _localizer.getString(R.string.repeat_label_learning_status_learned)
            state.box.isZeroBox -> _localizer.getString(R.string.repeat_label_learning_status_not_learned)
            else -> _localizer.getString(R.string.repeat_label_learning_leitner_status, state.box.order)
        }
        _textViewStatus.text = SpannableHelper.changeColor(status, color)
    }

    fun updateStatus(state: IState, currentRecord: Int, allRecords: Int) {
        updateLearningProgress(state)
        updateLearningStatus(state)
        updateLearningProgressInfo(currentRecord, allRecords)
        showLearningStatus(true)
    }

}
