/*
 * Holds shared state for the editing dialog: LiveProperty holders bound to the parent coroutine
 * scope, plus plain fields for the translation direction and two translation results. init and
 * close only toggle the _initialized flag.
 */
package com.syladex.fc.editing_dialog.models

import I2.TranslationKey
import I2.TranslationResult

import kotlinx.coroutines.CoroutineScope

import com.syladex.fc.controls.traslation.CheckedTranslations
import com.syladex.fc.editing.ImageLoading
import com.syladex.fc.editing.TranslatorType
import com.syladex.fc.editing.auxiliary.TextPair
import com.syladex.fc.mvp.base.BaseModel
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty

class DBModel(disposableFactory: ClosableDisposablesFactory, private val _parentCoroutineScope: CoroutineScope) : BaseModel {
    private val _disposables: ClosableDisposables = disposableFactory.create()

    private var _initialized = false

    /**
     * Pairs a translator type with its checked translations per key; this is the value carried by
     * checkedTranslation.
     */
    data class TranslationResultInformation(val type:TranslatorType, val translation: Map<TranslationKey, CheckedTranslations>)

    val imageGalleryTextPair = LiveProperty<TextPair>(_parentCoroutineScope, null)
    val returnedImage = LiveProperty<ByteArray>(_parentCoroutineScope, null)
    val googleImages = LiveProperty<List<ImageLoading.Item>>(_parentCoroutineScope, null)
    val checkedTranslation = LiveProperty<TranslationResultInformation>(_parentCoroutineScope, null)
    public val wordEditClosed = LiveProperty<Boolean>(_parentCoroutineScope, null)

    /**
     * These are plain vars, not LiveProperty, so setting them notifies no one, and readers must
     * fetch them directly.
     */
    var wordEditTranslationReverseDirection: Boolean = false
    var yandexTranslationResult: TranslationResult? = null
    var multitranTranslationResult: TranslationResult? = null


    /**
     * The flag makes a second init, or a close without init, a no-op.
     */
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
