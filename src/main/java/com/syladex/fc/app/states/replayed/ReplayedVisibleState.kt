/*
 * Publishes visible or hidden flags through a replaying ViewState, so a subscriber that starts
 * after show() or hide() immediately receives the latest flag and can route it through
 * runIfVisible or runIfHidden.
 */
package com.syladex.fc.app.states.replayed

import com.syladex.fc.app.states.ViewState

import kotlinx.coroutines.CoroutineScope

@Suppress("UNCHECKED_CAST")
class ReplayedVisibleState(
        parentCoroutineScope: CoroutineScope,
) : ViewState<ReplayedVisibleState.Data>(parentCoroutineScope, true) {

    fun hide() {
        update(Data(false))
    }

    fun show() {
        update(Data(true))
    }

    class Data(val visible: Boolean) {
        fun runIfHidden(block: () -> Unit) {
            if (!visible) {
                block()
            }
        }

        fun runIfVisible(block: () -> Unit) {
            if (visible) {
                block()
            }
        }
    }
}
