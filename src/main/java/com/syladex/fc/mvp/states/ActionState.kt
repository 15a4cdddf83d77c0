/*
 * Signals one-off actions: act() queues a Data marked as acted. Nothing is replayed, so only
 * subscribers collecting at emission receive it.
 */
package com.syladex.fc.mvp.states

import kotlinx.coroutines.CoroutineScope

class ActionState(parentCoroutineScope: CoroutineScope): ViewState<ActionState.Data>(parentCoroutineScope = parentCoroutineScope) {
    class Data internal constructor(
        private val acted: Boolean
    ) {
        fun runIfActed(block: () -> Unit) {
            if(acted) block()
        }
    }

    fun act() {
        update(Data(true))
    }
}
