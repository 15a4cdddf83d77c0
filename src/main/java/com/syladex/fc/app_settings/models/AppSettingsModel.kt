/*
 * Holds state shared by the app settings screens: an observable current fragment that starts as
 * null, and a signal property, both bound to the parent coroutine scope. Calling init sets an
 * initialized flag. Calling close clears the disposables container only when the flag is set, then
 * resets it. Repeated calls of either method do nothing, and close before init leaves the
 * disposables untouched.
 */
package com.syladex.fc.app_settings.models

import kotlinx.coroutines.CoroutineScope

import com.syladex.fc.mvp.base.BaseModel
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.SimpleSignalProperty

class AppSettingsModel(disposableFactory: ClosableDisposablesFactory, private val _parentCoroutineScope: CoroutineScope) : BaseModel {

    // +++++++++++++++++++
    //     ENUMS
    // +++++++++++++++++++

    enum class FragmentType{
        MAIN,
        SPACED_REPETITION,
        WORDS_APPEARANCE,
        GAME_SETTINGS,
        BACKUP_RESTORE,
        CLOUD_SYNCHRONIZATION,
        PRONUNCIATION_SETTINGS,
        ABOUT_THE_APP,
        LICENSES_GENERAL
    }

    // +++++++++++++++++++
    //    PROPERTIES
    // +++++++++++++++++++

    val currentFragment = LiveProperty<FragmentType?>(_parentCoroutineScope, null)
    val finishSynchronizationDialog = SimpleSignalProperty(_parentCoroutineScope)

    // +++++++++++++++++++
    //       FIELDS
    // +++++++++++++++++++

    private val _disposables: ClosableDisposables = disposableFactory.create()
    /**
     * Guards close, so the disposables are cleared at most once for each init.
     */
    private var _initialized = false


    // +++++++++++++++++++
    //      METHODS
    // +++++++++++++++++++

    override fun close() {
        if (_initialized) {
            _initialized = false
            _disposables.clear()
        }
    }

    override fun init() {
        if (!_initialized) {
            _initialized = true
        }
    }
}
