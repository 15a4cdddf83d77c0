/*
 * Replayed visibility flag: show() and hide() queue a Data in call order. The base replays the
 * last emitted one, so a new subscriber starts from the current visibility.
 */
package com.syladex.fc.mvp.states.replayed

import com.syladex.fc.mvp.states.ViewState
import kotlinx.coroutines.CoroutineScope

class ReplayedVisibleState(parentCoroutineScope: CoroutineScope): ViewState<ReplayedVisibleState.Data>(parentCoroutineScope, replayed = true) {
    class Data internal constructor(
        val visible: Boolean
    ) {
        fun runIfVisible(block: () -> Unit) {
            if(visible) block()
        }
        fun runIfHidden(block: () -> Unit) {
            if(!visible) block()
        }
    }
    fun show() {
        update(Data(true))
    }
    fun hide() {
        update(Data(false))
    }
}
