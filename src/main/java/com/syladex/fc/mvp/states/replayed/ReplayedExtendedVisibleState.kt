/*
 * Visibility state with a payload, replayed: the base keeps the latest emitted Data. A late
 * subscriber therefore learns at once whether the view is shown, and with what data.
 */
package com.syladex.fc.mvp.states.replayed

import com.syladex.fc.mvp.states.ViewState
import kotlinx.coroutines.CoroutineScope

class ReplayedExtendedVisibleState<T : Any>(parentCoroutineScope: CoroutineScope): ViewState<ReplayedExtendedVisibleState.Data<T>>(parentCoroutineScope, replayed = true) {
    class Data<T> internal constructor(
        val visible: Boolean,
        val data: T? = null
    ) {
        fun runIfVisible(block: (T) -> Unit) {
            if(visible) data?.let { block(it) }
        }
        fun runIfHidden(block: () -> Unit) {
            if(!visible) block()
        }
    }
    fun show(data: T) {
        update(Data(true, data))
    }
    fun hide() {
        // Hidden Data carries only the flag and no payload.
        update(Data(false))
    }
}
