/*
 * Declares a factory contract whose single method returns a StateDisposableContainer for callers
 * to use.
 */
package com.syladex.fc.app.properties.disposables.factories

import com.syladex.fc.app.properties.disposables.containers.StateDisposableContainer

interface StateDisposableContainerFactory {
    fun create(): StateDisposableContainer
}
