/*
 * Publishes show and hide changes, with a payload for the shown case. show(data) and hide() queue
 * a Data in call order, and nothing is replayed, so late subscribers miss earlier changes.
 */
package com.syladex.fc.mvp.states

import kotlinx.coroutines.CoroutineScope

class ExtendedVisibleState<T : Any>(parentCoroutineScope: CoroutineScope): ViewState<ExtendedVisibleState.Data<T>>(parentCoroutineScope) {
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
        update(Data(false))
    }
}
