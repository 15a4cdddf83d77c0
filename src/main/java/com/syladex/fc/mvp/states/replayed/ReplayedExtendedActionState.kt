/*
 * Payload-carrying action signal with replay of the latest Data, so a subscriber that joins later
 * still gets the most recent act(data) payload.
 */
package com.syladex.fc.mvp.states.replayed

import com.syladex.fc.mvp.states.ViewState
import kotlinx.coroutines.CoroutineScope

class ReplayedExtendedActionState<T : Any>(parentCoroutineScope: CoroutineScope): ViewState<ReplayedExtendedActionState.Data<T>>(parentCoroutineScope, replayed = true) {
    class Data<T> internal constructor(
        private val acted: Boolean,
        val data: T? = null,
    ) {
        fun runIfActed(block: (T) -> Unit) {
            // A null data skips the block, though act() never produces one.
            if(acted) data?.let { block(it) }
        }
    }
    fun act(data: T) {
        update(Data(true, data))
    }
}
