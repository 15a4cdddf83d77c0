/*
 * Signals an action with a payload through a replaying ViewState; each subscriber, including one
 * started after act(), receives the latest payload via runIfActed when it starts collecting.
 */
package com.syladex.fc.app.states.replayed

import com.syladex.fc.app.states.ViewState

import kotlinx.coroutines.CoroutineScope

@Suppress("UNCHECKED_CAST")
class ReplayedExtendedActionState<T : Any>(
    parentCoroutineScope: CoroutineScope,
) : ViewState<ReplayedExtendedActionState.Data<T>>(parentCoroutineScope, true) {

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
