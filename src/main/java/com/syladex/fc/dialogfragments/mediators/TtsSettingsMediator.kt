/*
 * Holds text-to-speech state for dialogs: a CheckInfo of languages and TtsMode, plus a Boolean
 * signal property in the Mediator's scope.
 */
package com.syladex.fc.dialogfragments.mediators

import S2.TtsMode

import W4.CoroutineScope

import com.syladex.fc.mvp.base.Mediator
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.properties.SignalProperty

import z2.Language

class TtsSettingsMediator(
    parentCoroutineScope: CoroutineScope ): Mediator(ClosableDisposables.factory, parentCoroutineScope) {

    data class CheckInfo(val languages: List<Language>, val mode: TtsMode )

    public val signalTtsLanguagesTuned: SignalProperty<Boolean> = SignalProperty( scope )
    /**
     * This is a plain var with no change notification; it defaults to an empty language list with
     * TtsMode.NONE.
     */
    public var checkTtsLanguages: CheckInfo = CheckInfo(listOf(), TtsMode.NONE)

}
