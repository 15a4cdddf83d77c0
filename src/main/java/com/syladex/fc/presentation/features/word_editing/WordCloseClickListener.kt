/*
 * Handles a card's close button: 100 ms later, on the main thread, it asks WordEditActivity to
 * remove the card whose root view was given.
 */
package com.syladex.fc.presentation.features.word_editing

import android.os.Handler
import android.os.Looper
import android.view.View
import com.syladex.fc.presentation.interfaces.OnClickListenerWithView

class WordCloseClickListener(private val activity: WordEditActivity, view: View): OnClickListenerWithView(view) {
    override fun onClick(v: View) {
        Handler(Looper.getMainLooper()).postDelayed({ onDelayedClick() }, 100)
    }

    private fun onDelayedClick() {
        activity.askForRemoveWord(view)
    }
}
