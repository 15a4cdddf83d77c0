/*
 * Publishes a visibility flag: show() and hide() queue a Data in call order. A subscriber sees
 * only the changes emitted while it is collecting.
 */
package com.syladex.fc.mvp.states

import kotlinx.coroutines.CoroutineScope

class VisibleState(parentCoroutineScope: CoroutineScope): ViewState<VisibleState.Data>(parentCoroutineScope) {
    class Data internal constructor(
        val visible: Boolean
    ) {
        fun runIfVisible(block: () -> Unit) {
            if(visible) block()
        }
        fun runIfHidden(block: () -> Unit) {
            if(!visible) block()
        }
    }
    fun show() {
        update(Data(true))
    }
    fun hide() {
        update(Data(false))
    }
}
