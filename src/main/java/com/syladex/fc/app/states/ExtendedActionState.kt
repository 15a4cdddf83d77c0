/*
 * Sends a one-shot action with a payload through ViewState without replay; only subscribers
 * already collecting receive it, and they read the payload through runIfActed.
 */
package com.syladex.fc.app.states

import kotlinx.coroutines.CoroutineScope

@Suppress("UNCHECKED_CAST")
class ExtendedActionState<T : Any>(
    parentCoroutineScope: CoroutineScope,
) : ViewState<ExtendedActionState.Data<T>>(parentCoroutineScope, false) {

    fun act(data: T) {
        update(Data(true, data))
    }

    class Data<T>(private val acted: Boolean, val data: T? = null) {
        fun runIfActed(block: (data: T) -> Unit) {
            if (acted && data != null) {
                block(data)
            }
        }
    }
}
