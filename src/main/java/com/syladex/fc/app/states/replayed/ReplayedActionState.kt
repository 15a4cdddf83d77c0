/*
 * Signals an action through a replaying ViewState, so each subscriber that starts after act()
 * still receives the latest action once it begins collecting.
 */
package com.syladex.fc.app.states.replayed

import com.syladex.fc.app.states.ViewState

import kotlinx.coroutines.CoroutineScope

@Suppress("UNCHECKED_CAST")
class ReplayedActionState(
    parentCoroutineScope: CoroutineScope,
) : ViewState<ReplayedActionState.Data>(parentCoroutineScope, true) {

    fun act() {
        update(Data(true))
    }

    class Data(private val acted: Boolean) {
        fun runIfActed(block: () -> Unit) {
            if (acted) {
                block()
            }
        }
    }
}
