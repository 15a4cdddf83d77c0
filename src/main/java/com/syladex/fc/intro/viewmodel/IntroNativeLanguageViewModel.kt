/*
 * Keeps the native-language field of the intro in step with IntroModel.nativeLanguage, with
 * p_2.ENG as the default. currentLanguage is rewritten from the model on each native-language
 * change and whenever the NativeLanguage slide becomes active. Values on
 * LanguageModel.nativeLanguage are written into the model, so a pick from the dialog reaches
 * currentLanguage through onNativeLangChanged. Unlike the learning-language view model, a missing
 * language is not an error here.
 */
package com.syladex.fc.intro.viewmodel

import B4.K_2
import com.syladex.fc.dialogfragments.models.LanguageModel
import com.syladex.fc.intro.enums.SlideType
import com.syladex.fc.intro.model.IntroModel
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import com.syladex.fc.mvp.properties.SimpleSignalProperty
import n2.e_2
import n2.p_2

class IntroNativeLanguageViewModel(private val _introModel: IntroModel,
                                   private val _languageModel: LanguageModel,
                                   disposableFactory: ClosableDisposablesFactory,
                                   parentCoroutineScope: K_2) : ViewModel(disposableFactory, parentCoroutineScope) {
    val currentLanguage: ReplayedLiveProperty<p_2> = ReplayedLiveProperty(_scope, p_2.ENG)
    val askForLanguageSignal: SimpleSignalProperty = SimpleSignalProperty(_scope)

    override fun onInit() {
        add(_introModel.activeSlide.subscribe({ newSlide: SlideType?, oldSlide: SlideType? ->
            if (newSlide != null) {
                onSlideChanged(oldSlide, newSlide)
            }
        }, _scope))
        add(_introModel.nativeLanguage.subscribe(this::onNativeLangChanged, _scope))
        add(_languageModel.nativeLanguage.subscribe(this::onNativeLanguageWasChanged, _scope))
    }

    private fun onNativeLangChanged(nativeLanguage: e_2?) {
        // A null native language falls back to the id of p_2.ENG, so an unset model shows the same
        // entry as the initial value.
        currentLanguage.value = p_2.getById((nativeLanguage?.getId() ?: p_2.ENG.getId()))
    }

    private fun onNativeLanguageWasChanged(language: p_2) {
        _introModel.nativeLanguage.value = language
    }

    private fun onSlideChanged(oldSlide: SlideType?, newSlide: SlideType) {
        // Only entering the NativeLanguage slide triggers a refresh; leaving it or switching
        // between other slides changes nothing.
        if (newSlide == SlideType.NativeLanguage) {
            updateAdapterData()
        }
    }

    private fun updateAdapterData() {
        currentLanguage.value = p_2.getById((_introModel.nativeLanguage.value?.getId() ?: p_2.ENG.getId()))
    }

    fun onLanguageFieldPressed() {
        askForLanguageSignal.signal()
    }

    fun onCreate() = super.init()

    fun onDestroy() = super.reset()

    override fun onReset() {
    }
}
