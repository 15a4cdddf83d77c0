/*
 * A view model for a language picker dialog that builds a mode-dependent list of languages,
 * publishes it through languagesLive, and narrows it as the user types. onStart loads per-category
 * language data from the template source and works out which languages the text-to-speech engine
 * can speak, showing progress until the list is published. getLanguages reads both cached results,
 * so the list only carries these flags once onStart has finished, and reset clears them again.
 * Tapping a row hands the choice and the mode to the shared mediator, then fires the close signal.
 */
package com.syladex.fc.presentation.dialogfragments.view_models

import android.speech.tts.TextToSpeech
import android.util.SparseArray
import com.syladex.core.languages.LanguageType as BaseLanguage
import com.syladex.core.languages.LanguageType as Language
import app.tts.TtsManager
import app.tts.TtsVoiceSelector
import app.util2.Logger
import app.util2.isNotEmptyString
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ViewState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.data.models.TemplateDatabaseModel
import com.syladex.fc.presentation.dialogfragments.enums.LanguageSelectionMode
import com.syladex.fc.presentation.mediators.LanguageSelectionInfo
import com.syladex.fc.presentation.mediators.LanguageSelectionMediator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LanguageSelectionDialogViewModel(
    private val mode: LanguageSelectionMode,
    private val templateDatabaseModel: TemplateDatabaseModel,
    private val ttsService: TtsManager,
    private val languageSelectionMediator: LanguageSelectionMediator,
    parentCoroutineScope: CoroutineScope
): ViewModel(parentCoroutineScope) {
    /**
     * Indexed by categoryId; a non-null entry means that language has default categories. It stays
     * null until onStart assigns it.
     */
    private var _defaultCategoriesLanguages: SparseArray<BaseLanguage>? = null
    /**
     * Null when TTS has no current settings, and empty when probing threw; in both cases every row
     * gets ttsSupport false.
     */
    private var _ttsSupportedLanguages: Set<BaseLanguage>? = null

    val showProgress: VisibleState = VisibleState(this.scope)
    val languagesLive: ViewState<List<LanguageInformation>> = ViewState(this.scope)
    val closeSignal = ActionState(this.scope)

    override fun onInit() {
    }

    /**
     * After this, a call to getLanguages reports no default categories and no TTS support until
     * onStart runs again.
     */
    override fun onReset() {
        _defaultCategoriesLanguages = null
        _ttsSupportedLanguages = null
    }

    fun onCreate() {}

    fun onStart() {
        this.scope.launch {
            this@LanguageSelectionDialogViewModel.showProgress.show()
            this@LanguageSelectionDialogViewModel._defaultCategoriesLanguages = this@LanguageSelectionDialogViewModel.templateDatabaseModel.templateDatabaseSource.supportedLanguages
            val selector = this@LanguageSelectionDialogViewModel.ttsService.currentSettings
            this@LanguageSelectionDialogViewModel._ttsSupportedLanguages = if (selector != null) {
                try {
                    val supportedLanguages = LinkedHashSet<Language>()
                    // The voice list is fetched once and reused for every language in the loop.
                    val availableLocales = selector.getVoices()
                    // A language counts as supported when the engine has data for it and a matching voice exists
                    for (language in Language.entries) {
                        // Languages without a locale are never probed, so they never count as
                        // TTS-supported.
                        if (language.locale != null) {
                            val availability = selector.tts.isLanguageAvailable(language.locale)
                            // Every other availability result passes this check, so language-only
                            // and country or variant matches all count.
                            if (availability != TextToSpeech.LANG_NOT_SUPPORTED && availability != TextToSpeech.LANG_MISSING_DATA) {
                                if (TtsVoiceSelector.hasMatchingVoice(availableLocales, language.locale)) {
                                    supportedLanguages.add(language)
                                }
                            }
                        }
                    }
                    supportedLanguages
                } catch (e: Exception) {
                    Logger.error("Error getSupportedLanguages", e)
                    emptySet()
                }
            } else {
                null
            }
            // Publishing happens after both caches are assigned, so learning-mode rows show the
            // freshly computed flags.
            this@LanguageSelectionDialogViewModel.languagesLive.update(getLanguages())
            this@LanguageSelectionDialogViewModel.showProgress.hide()
        }
    }

    fun onDestroy() {
        reset()
    }

    private fun getLanguages() : List<LanguageInformation> {
        // Learning mode keeps every entry with sortOrder below 999 and a non-negative categoryId.
        // The other two modes also require the locale's language code to have no underscore: a
        // null locale makes the safe call yield null, and null == false is false, so that entry is
        // dropped.
        val languages = when (mode) {
            LanguageSelectionMode.NATIVE_LANGUAGE_SELECTION -> {
                Language.entries.filter {
                    it.sortOrder < 999 && it.categoryId >= 0 && it.categoryId >= 0 && it.locale?.language?.contains("_") == false
                }
            }
            LanguageSelectionMode.LEARNING_LANGUAGE_SELECTION -> {
                Language.entries.filter {
                    it.sortOrder < 999 && it.categoryId >= 0
                }
            }
            LanguageSelectionMode.LANGUAGE -> {
                Language.entries.filter {
                    it.sortOrder < 999 && it.categoryId >= 0 && it.categoryId >= 0 && it.locale?.language?.contains("_") == false
                }
            }
        }
        // Only learning mode fills in the defaultCategories and ttsSupport flags; the other modes
        // leave both at false.
        return when (mode) {
            LanguageSelectionMode.NATIVE_LANGUAGE_SELECTION, LanguageSelectionMode.LANGUAGE -> {
                languages.map { LanguageInformation(languageType = it) }
            }
            LanguageSelectionMode.LEARNING_LANGUAGE_SELECTION -> {
                languages.map {
                    LanguageInformation(
                        languageType = it,
                        defaultCategories = (this._defaultCategoriesLanguages?.get(it.categoryId) != null),
                        ttsSupport = (this._ttsSupportedLanguages?.contains(it) ?: false)
                    )
                }
            }
        }
    }

    fun onSearchTextChanged(searchText: String) {
        this.scope.launch {
            // When the text passes isNotEmptyString, the list is narrowed; otherwise the full mode
            // list is published again.
            if (searchText.isNotEmptyString()) {
                // Matching is a case-insensitive prefix test, so the text "en" would keep a name
                // "English" (index 0) but not "Bengali" (index 2).
                val languages = getLanguages().filter {
                    filterLanguageBySearchString(it.languageType, searchText)
                }

                this@LanguageSelectionDialogViewModel.languagesLive.update(languages.toList())
            } else {
                this@LanguageSelectionDialogViewModel.languagesLive.update(getLanguages().toList())
            }
        }
    }

    // Matches when the name or the secondary name starts with the search text
    private fun filterLanguageBySearchString(language: Language, searchText: String): Boolean =
        language.getName().indexOf(string = searchText, ignoreCase = true) == 0
                || language.secondaryName?.indexOf(string = searchText, ignoreCase = true) == 0


    fun onBackButtonPressed() {
        this.closeSignal.act()
    }
    fun onItemPressed(language: Language) {
        // The mode is passed along with the language so receivers of the mediator can tell which
        // kind of selection was made.
        this.languageSelectionMediator.onLanguageSelection.value = LanguageSelectionInfo(language = language, mode = this.mode)
        onBackButtonPressed()
    }

    /**
     * One row of the dialog list; the two flags default to false, which is what rows get outside
     * learning mode.
     */
    data class LanguageInformation(
        val languageType: Language,
        val defaultCategories: Boolean = false,
        val ttsSupport: Boolean = false
    )
}
