/*
 * Action signal with a payload: act(data) queues a Data holding that payload. It reaches only
 * subscribers that are collecting when it is emitted.
 */
package com.syladex.fc.mvp.states

import kotlinx.coroutines.CoroutineScope

class ExtendedActionState<T : Any>(parentCoroutineScope: CoroutineScope): ViewState<ExtendedActionState.Data<T>>(parentCoroutineScope) {
    class Data<T> internal constructor(
        private val acted: Boolean,
        val data: T? = null,
    ) {
        fun runIfActed(block: (T) -> Unit) {
            // The block is skipped when data is null, even if acted.
            if(acted) data?.let { block(it) }
        }
    }
    fun act(data: T) {
        update(Data(true, data))
    }
}
