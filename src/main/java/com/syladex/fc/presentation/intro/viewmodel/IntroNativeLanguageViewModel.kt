/*
 * Drives the native-language slide of the intro: updateCurrentLanguage mirrors
 * IntroModel.nativeLanguage, with English shown when no language is set. A pick from the language
 * dialog arrives through the shared LanguageSelectionMediator and is written both to LanguageModel
 * and to IntroModel. The IntroModel write is what the nativeLanguage subscription then turns into
 * a view update. Activating the NativeLanguage slide and calling onStart both re-push the current
 * value, while onCreate and onDestroy call the base init() and reset().
 */
package com.syladex.fc.presentation.intro.viewmodel

import com.syladex.core.languages.LanguageType
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ViewState
import com.syladex.fc.data.models.IntroModel
import com.syladex.fc.data.models.LanguageModel
import com.syladex.fc.presentation.dialogfragments.enums.LanguageSelectionMode
import com.syladex.fc.presentation.intro.enums.SlideType
import com.syladex.fc.presentation.mediators.LanguageSelectionMediator
import kotlinx.coroutines.CoroutineScope

class IntroNativeLanguageViewModel(
    introModel: IntroModel,
    languageModel: LanguageModel,
    languageSelectionMediator: LanguageSelectionMediator,
    parentCoroutineScope: CoroutineScope
): ViewModel(parentCoroutineScope) {
    private val _introModel: IntroModel = introModel
    private val _languageModel: LanguageModel = languageModel
    private val _languageSelectionMediator: LanguageSelectionMediator = languageSelectionMediator
    val updateCurrentLanguage = ViewState<LanguageType>(scope)
    val askForLanguageSignal = ActionState(scope)

    override fun onInit() {
        this.subscribe(_introModel.activeSlide) { slideType ->
            slideType?.let { onSlideChanged(it) }
        }
        this.subscribe(_introModel.nativeLanguage) { value ->
            onNativeLangChanged(value)
        }
        // Picks made for the learning language go through the same mediator and are ignored here;
        // only NATIVE_LANGUAGE_SELECTION is handled.
        this.subscribe(_languageSelectionMediator.onLanguageSelection) { info ->
            if (info.mode == LanguageSelectionMode.NATIVE_LANGUAGE_SELECTION) {
                // The pick is stored in LanguageModel straight away as well as in IntroModel;
                // IntroViewModel.onDonePressed writes LanguageModel.nativeLanguage again from
                // IntroModel when the intro ends.
                _languageModel.nativeLanguage.value = info.language
                _introModel.nativeLanguage.value = info.language
            }
        }
    }

    override fun onReset() {
        // nothing to reset for now
    }

    fun onCreate() {
        this.init()
    }

    fun onStart() {
        val langToUpdate = _introModel.nativeLanguage.value

        if (langToUpdate != null) {
            onNativeLangChanged(langToUpdate)
        }
    }

    fun onDestroy() {
        this.reset()
    }

    private fun onNativeLangChanged(value: LanguageType?) {
        // Example: a null value falls back to LanguageType.ENG.id, so the view shows English; any
        // other value is resolved by its own id through getById.
        val valueType = LanguageType.getById(value?.id ?: LanguageType.ENG.id)

        updateCurrentLanguage.update(valueType)
    }

    private fun onSlideChanged(newSlideType: SlideType) {
        if (newSlideType == SlideType.NativeLanguage) {
            updateAdapterData()
        }
    }

    /**
     * Unlike the learning-language screen, a missing value is not an error here; it falls back to
     * English the same way as onNativeLangChanged.
     */
    private fun updateAdapterData() {
        val nativeLang = LanguageType.getById(
            _introModel.nativeLanguage.value?.id ?: LanguageType.ENG.id
        )
        updateCurrentLanguage.update(nativeLang)
    }

    fun onLanguageFieldPressed() {
        askForLanguageSignal.act()
    }
}
