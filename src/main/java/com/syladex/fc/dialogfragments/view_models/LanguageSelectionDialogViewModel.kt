/*
 * Backs a language picker dialog by building a list of LanguageInformation entries for the current
 * selection mode and publishing it through languagesLive. onInit caches the languages that have
 * default template categories and the languages the text-to-speech service supports, and onReset
 * clears both caches. Until onInit has filled them, learning-mode entries carry false flags.
 * Search input rebuilds the list in a coroutine on the view model's scope and narrows it by name
 * prefix. Picking an item posts the language and mode to the mediator, then raises closeSignal.
 */
package com.syladex.fc.dialogfragments.view_models

import P2.TtsLanguageSupport
import P2.TtsService

import U2.SearchUtils

import android.util.SparseArray

import com.syladex.fc.dialogfragments.enums.LanguageSelectionMode
import com.syladex.fc.dialogfragments.mediators.LanguageSelectionInfo
import com.syladex.fc.dialogfragments.mediators.LanguageSelectionMediator
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.models.TemplateDatabaseModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.ReplayedLiveProperty

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import z2.Language
import z2.TemplateLanguage

class LanguageSelectionDialogViewModel(
    private val _mode: LanguageSelectionMode,
    private val _templateDatabaseModel: TemplateDatabaseModel,
    private val _ttsService: TtsService,
    private val _languageSelectionMediator: LanguageSelectionMediator,
    parentCoroutineScope : CoroutineScope
) : ViewModel(parentCoroutineScope) {

    /**
     * Both flags default to false, so entries built in native and LANGUAGE modes never show
     * category or speech markers.
     */
    data class LanguageInformation(
        val languageType: Language,
        val defaultCategories: Boolean = false,
        val ttsSupport: Boolean = false
    )

    /**
     * Only a non-null lookup by language id matters here: it marks a learning language as having
     * default categories.
     */
    private var _defaultCategoriesLanguages: SparseArray<TemplateLanguage>? = null
    /**
     * Stays null when the service returns no language support, and then every learning entry gets
     * ttsSupport false.
     */
    private var _ttsSupportedLanguages: Set<TemplateLanguage>? = null
    val closeSignal: LiveProperty<Boolean> = LiveProperty(this._scope, false)
    val languagesLive: ReplayedLiveProperty<List<LanguageInformation>> = ReplayedLiveProperty(this._scope, emptyList())

    override fun onInit() {
        this._defaultCategoriesLanguages = this._templateDatabaseModel.templateDatabaseList.getListOfTemplateLanguages()
        val languageSupport: TtsLanguageSupport? = this._ttsService.languageSupport()
        this._ttsSupportedLanguages = languageSupport?.getSupportedLanguages()
        this.languagesLive.value = this.getLanguages()
    }

    fun onItemPressed(language : Language) {
        // The mode travels with the language so the receiver can tell which kind of selection this
        // answers.
        this._languageSelectionMediator.onLanguageSelection.value = LanguageSelectionInfo(language, this._mode)
        this.onBackButtonPressed()
    }

    override fun onReset() {
        this._defaultCategoriesLanguages = null
        this._ttsSupportedLanguages = null
    }

    fun onStart() {

    }

    fun onBackButtonPressed() {
        this.closeSignal.value = true
    }

    /**
     * The first when picks the candidate languages and the second decides the flags, with LANGUAGE
     * mode reusing the native filter. For example, a learning language whose id is in the sparse
     * array and which is in the speech set becomes LanguageInformation(language, true, true).
     */
    internal fun getLanguages() : List<LanguageInformation> {
        val entries : List<Language> = when (this._mode) {
            LanguageSelectionMode.NATIVE_LANGUAGE_SELECTION -> {
                Language.entries.filter { language -> language.isNativeLanguage() }
            }
            LanguageSelectionMode.LEARNING_LANGUAGE_SELECTION -> {
                Language.entries.filter { language -> language.isLearningLanguage() }
            }
            LanguageSelectionMode.LANGUAGE -> {
                Language.entries.filter { language -> language.isNativeLanguage() }
            }
        }
        return when (this._mode) {
            LanguageSelectionMode.NATIVE_LANGUAGE_SELECTION -> {
                entries.map { language ->
                    LanguageInformation(language)
                }
            }
            LanguageSelectionMode.LEARNING_LANGUAGE_SELECTION -> {
                entries.map { language ->
                    val defaultTemplateLanguage = _defaultCategoriesLanguages?.get(language.id)
                    val isSupportedTTS = _ttsSupportedLanguages?.contains(language) ?: false
                    LanguageInformation(language, defaultTemplateLanguage != null, isSupportedTTS)
                }
            }
            LanguageSelectionMode.LANGUAGE -> {
                entries.map { language ->
                    LanguageInformation(language)
                }
            }
        }
    }

    fun onCreate() {
        this.init()
    }

    fun onDestroy() {
        this.reset()
    }

    /**
     * Each call rebuilds the full list from the caches. Text that SearchUtils.hasSearchText
     * rejects restores the unfiltered list.
     */
    fun onSearchTextChanged(searchText : String) {
        this._scope.launch {
            if (SearchUtils.hasSearchText(searchText)) {
                val filteredLanguages = this@LanguageSelectionDialogViewModel.getLanguages().filter { item ->
                    this@LanguageSelectionDialogViewModel.filterLanguageBySearchString(item.languageType, searchText)
                }
                this@LanguageSelectionDialogViewModel.languagesLive.value = filteredLanguages.toList()
            } else {
                this@LanguageSelectionDialogViewModel.languagesLive.value = this@LanguageSelectionDialogViewModel.getLanguages().toList()
            }
        }
    }

    /**
     * The display name or originalName must start with the text, ignoring case, so "ger" matches
     * "German". A null originalName counts as no match.
     */
    internal fun filterLanguageBySearchString(language : Language, searchText: String) : Boolean {
        return (
            language.getName().startsWith(prefix = searchText, ignoreCase = true) ||
            (language.originalName?.startsWith(prefix = searchText, ignoreCase = true) == true)
        )
    }
}
