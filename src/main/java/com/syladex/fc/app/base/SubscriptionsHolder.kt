/*
 * A contract for an object that owns a coroutine scope and a subscription lifecycle with create,
 * clear and destroy steps. It has one subscribe overload for each property kind, and isCreated
 * reports whether the holder is currently created.
 */
package com.syladex.fc.app.base

import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.app.properties.SimpleSignalProperty
import com.syladex.fc.app.states.ViewState
import kotlinx.coroutines.CoroutineScope

interface SubscriptionsHolder {
    val scope: CoroutineScope

    fun createHolder()

    fun clearHolder()

    fun destroyHolder()

    fun <T> subscribe(property: ReplayedLiveProperty<T>, onChange: (T) -> Unit)

    fun <T> subscribe(property: LiveProperty<T>, onChange: (T) -> Unit)

    fun <T> subscribe(property: SignalProperty<T>, onSignal: (T) -> Unit)

    fun subscribe(property: SimpleSignalProperty, onSignal: () -> Unit)

    fun <T> subscribe(viewState: ViewState<T>, onUpdate: (T) -> Unit)

    val isCreated: Boolean
}
