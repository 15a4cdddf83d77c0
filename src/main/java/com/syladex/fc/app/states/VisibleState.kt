/*
 * Publishes visible or hidden flags through ViewState without replay; subscribers route each flag
 * to runIfVisible or runIfHidden, and a subscriber that starts late waits for the next show() or
 * hide().
 */
package com.syladex.fc.app.states

import kotlinx.coroutines.CoroutineScope

@Suppress("UNCHECKED_CAST")
class VisibleState(
    parentCoroutineScope: CoroutineScope,
) : ViewState<VisibleState.Data>(parentCoroutineScope, false) {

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
