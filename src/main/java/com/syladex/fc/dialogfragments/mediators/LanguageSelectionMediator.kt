/*
 * Shares language selections through one observable property bound to the Mediator's scope, which
 * the Mediator builds from the parent coroutine scope and the ClosableDisposables factory.
 */
package com.syladex.fc.dialogfragments.mediators

import W4.CoroutineScope

import com.syladex.fc.dialogfragments.enums.LanguageSelectionMode
import com.syladex.fc.mvp.base.Mediator
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.properties.LiveProperty

import z2.Language

class LanguageSelectionMediator(
    parentCoroutineScope: CoroutineScope ): Mediator(ClosableDisposables.factory, parentCoroutineScope) {

    /**
     * The initial value is Language.NONE in LANGUAGE mode until a selection is published.
     */
    public val onLanguageSelection: LiveProperty<LanguageSelectionInfo> = LiveProperty( scope, LanguageSelectionInfo(Language.NONE, LanguageSelectionMode.LANGUAGE))

}
