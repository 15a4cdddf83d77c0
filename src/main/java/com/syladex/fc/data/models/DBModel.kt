/*
 * Holds shared state passed between word-editing and translation screens. The observable
 * LiveProperty slots all start as null on the parent scope. The plain fields hold the edit
 * direction and the last lookup responses. init and close only flip a flag and clear none of this
 * state, so values survive a close followed by a new init.
 */
package com.syladex.fc.data.models

import com.syladex.fc.app.base.BaseModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.presentation.controls.views.CheckedTranslations
import com.syladex.fc.presentation.enums.TranslatorType
import com.syladex.fc.presentation.utils.TextPair
import kotlinx.coroutines.CoroutineScope
import translation.LookupResponse
import translation.Translation

class DBModel(
    parentCoroutineScope: CoroutineScope
) : BaseModel {

    /**
     * Pairs the translator that produced a result with its per-Translation check results, so
     * readers of checkedTranslation know which translator the checks came from.
     */
    data class TranslationResultInformation (
        val type: TranslatorType,
        val translation: Map<Translation, CheckedTranslations>
    )

    private val _parentCoroutineScope = parentCoroutineScope

    val imageGalleryTextPair: LiveProperty<TextPair?> = LiveProperty<TextPair?>(parentCoroutineScope, null)
    val returnedImage: LiveProperty<ByteArray?> = LiveProperty<ByteArray?>(parentCoroutineScope, null)

    val checkedTranslation: LiveProperty<TranslationResultInformation?> = LiveProperty<TranslationResultInformation?>(parentCoroutineScope, null)

    val wordEditClosed: LiveProperty<Boolean?> = LiveProperty<Boolean?>(parentCoroutineScope, null)
    var wordEditTranslationReverseDirection: Boolean = false
    var multitranTranslationResult: LookupResponse? = null
    var yandexTranslationResult: LookupResponse? = null

    private var _initialized: Boolean = false

    override fun init() {
        if (!_initialized) {
            _initialized = true
        }
    }

    override fun close() {
        if (_initialized) {
            _initialized = false
        }
    }
}
