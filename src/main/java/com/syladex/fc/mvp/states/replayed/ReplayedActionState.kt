/*
 * Action signal whose base keeps the last emitted Data for replay. A subscriber that joins after
 * act() still receives the latest action when it subscribes.
 */
package com.syladex.fc.mvp.states.replayed

import com.syladex.fc.mvp.states.ViewState
import kotlinx.coroutines.CoroutineScope

class ReplayedActionState(parentCoroutineScope: CoroutineScope): ViewState<ReplayedActionState.Data>(parentCoroutineScope, replayed = true) {
    class Data internal constructor(
        private val acted: Boolean
    ) {
        fun runIfActed(block: () -> Unit) {
            if(acted) block()
        }
    }

    fun act() {
        update(Data(true))
    }
}
