/*
 * Publishes show-with-payload and hide states through a replaying ViewState, so a new subscriber
 * immediately gets the current visibility and payload.
 */
package com.syladex.fc.app.states.replayed

import com.syladex.fc.app.states.ViewState

import kotlinx.coroutines.CoroutineScope

@Suppress("UNCHECKED_CAST")
class ReplayedExtendedVisibleState<T : Any>(
    parentCoroutineScope: CoroutineScope
) : ViewState<ReplayedExtendedVisibleState.Data<T>>(parentCoroutineScope, true) {

    fun hide() {
        update(Data(false))
    }

    fun show(data: T) {
        update(Data(true, data))
    }

    class Data<T>(val visible: Boolean, val data: T? = null) {
        fun runIfHidden(block: () -> Unit) {
            if (!visible) {
                block()
            }
        }

        fun runIfVisible(block: (data: T) -> Unit) {
            // show() always passes non-null data, so this check only skips Data built elsewhere
            // with a null payload.
            if (visible && data != null) {
                block.invoke(data)
            }
        }
    }
}
