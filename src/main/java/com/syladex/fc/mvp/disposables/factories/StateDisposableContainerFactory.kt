/*
 * Creation seam returning a new StateDisposableContainer, as the companion's factory does.
 */
package com.syladex.fc.mvp.disposables.factories

import com.syladex.fc.mvp.disposables.containers.StateDisposableContainer

interface StateDisposableContainerFactory {
    fun create() : StateDisposableContainer
}
