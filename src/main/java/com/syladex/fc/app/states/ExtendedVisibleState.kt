/*
 * Publishes show-with-payload and hide states through ViewState without replay; a subscriber that
 * starts late waits for the next change.
 */
package com.syladex.fc.app.states

import kotlinx.coroutines.CoroutineScope

@Suppress("UNCHECKED_CAST")
class ExtendedVisibleState<T : Any>(
    parentCoroutineScope: CoroutineScope,
) : ViewState<ExtendedVisibleState.Data<T>>(parentCoroutineScope, false) {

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
            // show() always passes non-null data, so this null check only guards Data built
            // elsewhere with the default null payload.
            if (visible && data != null) {
                block(data)
            }
        }
    }
}
