/*
 * Holds the Yandex and DeepL API keys as live properties and keeps them in sync with preferences.
 * init loads both keys once and subscribes to each property, so new values are written back under
 * the same preference keys. close drops those subscriptions and resets the flag, so a later init
 * reloads the keys and subscribes again.
 */
package com.syladex.fc.translation

import com.syladex.fc.mvp.base.BaseModel
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.preferences.PreferenceParams

import m4.CoroutineScope

class TranslationModel(
    private val preferences: PreferenceParams,
    disposableFactory: ClosableDisposablesFactory,
    private val parentCoroutineScope: CoroutineScope
) : BaseModel {

    val yandexApiKey = LiveProperty(this.parentCoroutineScope, "")
    val deepLApiKey = LiveProperty(this.parentCoroutineScope, "")
    private val disposables: ClosableDisposables = disposableFactory.create()
    /**
     * Guards init and close, so repeated calls do not add duplicate subscriptions or clear twice.
     */
    private var initialized = false

    override fun init() {
        if (!initialized) {
            initialized = true
            // Both keys default to "" when nothing is stored, and the translation helper treats
            // that as no key.
            yandexApiKey.value = preferences.getParam(PreferenceParams.Types.YANDEX_DICTIONARY_API_KEY, "")
            deepLApiKey.value = preferences.getParam(PreferenceParams.Types.DEEPL_TRANSLATOR_API_KEY, "")

            disposables.add(yandexApiKey.subscribe({
                preferences.setParam(
                    PreferenceParams.Types.YANDEX_DICTIONARY_API_KEY,
                    it
                )
            }, parentCoroutineScope)
            )
            disposables.add(deepLApiKey.subscribe({
                preferences.setParam(
                    PreferenceParams.Types.DEEPL_TRANSLATOR_API_KEY,
                    it
                )
            }, parentCoroutineScope)
            )
        }
    }

    override fun close() {
        if (initialized) {
            initialized = false
            disposables.clear()
        }
    }

}
