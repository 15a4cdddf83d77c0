/*
 * Sends the system back action through the activity's card validation. Once it passes or the user
 * accepts duplicates, every card is saved with force and the activity finishes with RESULT_OK and
 * no result data.
 */
package com.syladex.fc.presentation.features.word_editing

import android.app.Activity
import androidx.activity.OnBackPressedCallback

class WordEditBackPressedCallback(private val activity: WordEditActivity, enabled: Boolean) :
    OnBackPressedCallback(enabled) {
    override fun handleOnBackPressed() {
        activity.checkAllWordsBeforeExist { this.onBackPressedFinish() }
    }

    private fun onBackPressedFinish() {
        for (item in activity.tvNames) {
            activity.checkAndSaveWord(item, true)
        }
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
