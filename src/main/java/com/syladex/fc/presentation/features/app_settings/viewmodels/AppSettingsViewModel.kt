/*
 * Backs the app settings container screen by forwarding every fragment type posted on the
 * ApplicationMediator's currentFragment to changeFragment for the view to act on. The subscription
 * is made in onInit, which runs through init when onCreate is called.
 */
package com.syladex.fc.presentation.features.app_settings.viewmodels

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.presentation.enums.FragmentType
import com.syladex.fc.presentation.mediators.ApplicationMediator

import kotlinx.coroutines.CoroutineScope

class AppSettingsViewModel(
    applicationMediator: ApplicationMediator,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {
    private val _applicationMediator = applicationMediator

    val closeSignal = ActionState(scope)
    val changeFragment = ExtendedActionState<FragmentType>(scope)

    override fun onInit() {
        // This is how a press such as licenses on the about screen reaches the container; before
        // onCreate, nothing is forwarded.
        this.subscribe(_applicationMediator.currentFragment) {
            changeFragment.act(it)
        }
    }

    override fun onReset() {

    }

    fun onCreate() {
        this.init()
    }

    fun onDestroy() {
        this.reset()
    }

    fun onStart() {
    }
}
