/*
 * Holds app-wide signals created on the inherited _scope. One carries a FragmentType and the other
 * carries no value. Both are built from the closable-disposables factory and the parent scope
 * passed to Mediator.
 */
package com.syladex.fc.presentation.mediators

import com.syladex.fc.app.base.Mediator
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.app.properties.SimpleSignalProperty
import com.syladex.fc.app.properties.disposables.containers.ClosableDisposables
import com.syladex.fc.presentation.enums.FragmentType
import kotlinx.coroutines.CoroutineScope

class ApplicationMediator(parentCoroutineScope: CoroutineScope) :
    Mediator(ClosableDisposables.factory, parentCoroutineScope) {
    val currentFragment = SignalProperty<FragmentType>(_scope)
    val finishSynchronizationDialog = SimpleSignalProperty(_scope)
}
