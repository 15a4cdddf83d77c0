/*
 * Signals a one-shot action through ViewState without replay, so subscribers that start collecting
 * after act() never receive it.
 */
package com.syladex.fc.app.states

import kotlinx.coroutines.CoroutineScope

@Suppress("UNCHECKED_CAST")
class ActionState(
    parentCoroutineScope: CoroutineScope,
) : ViewState<ActionState.Data>(parentCoroutineScope, false) {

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
