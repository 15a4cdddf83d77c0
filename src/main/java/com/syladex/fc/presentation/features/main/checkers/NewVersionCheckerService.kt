/*
 * Shows "what's new" dialogs after an app upgrade. The init block registers, per AppVersion, the
 * dialog content for the features that version introduced. check() reads the installed version
 * code and compares it with the one stored under LAST_VERSION_CODE. It queues every registered
 * entry whose id lies above the stored code and at or below the installed one, then stores the
 * installed code. Queued dialogs are shown one at a time, each one's click listener showing the
 * next. On a first run nothing is stored yet, so no dialog appears and only the version is
 * recorded.
 */
package com.syladex.fc.presentation.features.main.checkers

import android.app.Activity

import app.util2.getVersionCode

import com.syladex.fc.R
import com.syladex.fc.app.providers.AppDependencies
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.dialogs.features_dialog.FeatureDialogInputItemImportanceType
import com.syladex.fc.presentation.dialogs.features_dialog.FeatureDialogInputItemParam
import com.syladex.fc.presentation.dialogs.features_dialog.FeatureDialogInputParameters
import com.syladex.fc.presentation.dialogs.features_dialog.FeaturesDialog
import com.syladex.fc.presentation.features.main.checkers.updates.enums.AppVersion
import com.syladex.fc.presentation.listeners.OnDialogListener

/**
 * Implementing AppDependencies by forwarding to appDependencies lets the class pass itself
 * wherever FeaturesDialog expects AppDependencies.
 */
class NewVersionCheckerService(private val _activity: Activity, appDependencies: AppDependencies)
    : AppDependencies by appDependencies {

    /**
     * Dialogs appear in the map's insertion order, not in order of the ids. Assigning an existing
     * key again replaces its value but keeps its original position.
     */
    private val features: LinkedHashMap<AppVersion, FeatureDialogInputParameters> = linkedMapOf()

    init {
        // V1 entries pair a layout with a single text resource. V2 entries give a title and a list
        // of items, each marked PRIMARY or SECONDARY.
        features[AppVersion.VERSION_CODE_FOR_AUTO_PLAYER] =
            FeatureDialogInputParameters.V1(R.layout.feature_template_text, R.string.feature_auto_player, true)

        features[AppVersion.VERSION_CODE_FOR_THEMES_MANAGER] =
            FeatureDialogInputParameters.V1(R.layout.feature_template_text, R.string.feature_theme_manager, true)

        // note: Adding Deepl Free support
        features[AppVersion.VERSION_CODE_FOR_DEEPL_API_FREE_SUPPORT] =
            FeatureDialogInputParameters.V1(R.layout.feature_template_text, R.string.feature_deepl_free_support, true)

        // note: Extended TextToSpeech settings
        features[AppVersion.VERSION_CODE_FOR_EXTENDED_TTS_SETTINGS] =
            FeatureDialogInputParameters.V1(R.layout.feature_template_text, R.string.feature_extended_tts_settings, true)

        // note: New UI translations (Arabic)
        features[AppVersion.VERSION_CODE_FOR_NEW_UI_TRANSLATIONS_ARABIC] =
            FeatureDialogInputParameters.V1(R.layout.feature_template_text, R.string.feature_new_ui_translations_arabic, true)

        // note: UI switcher
        features[AppVersion.VERSION_CODE_FOR_UI_SWITCHER] =
            FeatureDialogInputParameters.V1(R.layout.feature_template_text, R.string.feature_ui_switcher, true)

        // note: boxes_less_a_day
        features[AppVersion.VERSION_CODE_FOR_BOXES_LESS_THAN_A_DAY] =
            FeatureDialogInputParameters.V1(R.layout.feature_template_text, R.string.feature_boxes_less_a_day, true)

        // note: for game field scrolling
        features[AppVersion.VERSION_CODE_FOR_GAME_FIELD_SCROLLING_120525] =
            FeatureDialogInputParameters.V1(R.layout.feature_template_text, R.string.feature_game_card_scrolling, true)

        // note: for new Deepl fixes
        features[AppVersion.VERSION_CODE_FOR_DEEPL_FIXES] =
            FeatureDialogInputParameters.V2(
                titleId = R.string.feature_new_version_title,
                featureList = listOf(
                    FeatureDialogInputItemParam(
                        textId = R.string.feature_deepl_fixes_1,
                        importance = FeatureDialogInputItemImportanceType.PRIMARY
                    ),
                    FeatureDialogInputItemParam(
                        textId = R.string.feature_deepl_fixes_2,
                        importance = FeatureDialogInputItemImportanceType.PRIMARY
                    ),
                    FeatureDialogInputItemParam(
                        textId = R.string.feature_deepl_fixes_3,
                        importance = FeatureDialogInputItemImportanceType.PRIMARY
                    ),
                    FeatureDialogInputItemParam(
                        textId = R.string.feature_deepl_fixes_4,
                        importance = FeatureDialogInputItemImportanceType.PRIMARY
                    ),
                    FeatureDialogInputItemParam(
                        textId = R.string.feature_deepl_fixes_5,
                        importance = FeatureDialogInputItemImportanceType.SECONDARY
                    ),
                    FeatureDialogInputItemParam(
                        textId = R.string.feature_deepl_fixes_6,
                        importance = FeatureDialogInputItemImportanceType.SECONDARY
                    )
                )
            )


        // note: import from google sheets
        features[AppVersion.VERSION_CODE_FOR_IMPORT_FROM_GOOGLE_SHEETS] =
            FeatureDialogInputParameters.V2(
                titleId = R.string.feature_new_version_title,
                featureList = listOf(
                    FeatureDialogInputItemParam(
                        textId = R.string.feature_import_from_google_sheets_1,
                        importance = FeatureDialogInputItemImportanceType.PRIMARY
                    ),
                    FeatureDialogInputItemParam(
                        textId = R.string.feature_import_from_google_sheets_2,
                        importance = FeatureDialogInputItemImportanceType.PRIMARY
                    ),
                    FeatureDialogInputItemParam(
                        textId = R.string.feature_import_from_google_sheets_3,
                        importance = FeatureDialogInputItemImportanceType.PRIMARY
                    ),
                    FeatureDialogInputItemParam(
                        textId = R.string.feature_import_from_google_sheets_4,
                        importance = FeatureDialogInputItemImportanceType.PRIMARY
                    ),
                    FeatureDialogInputItemParam(
                        textId = R.string.feature_import_from_google_sheets_5,
                        importance = FeatureDialogInputItemImportanceType.PRIMARY
                    ),
                    FeatureDialogInputItemParam(
                        textId = R.string.feature_import_from_google_sheets_6,
                        importance = FeatureDialogInputItemImportanceType.PRIMARY
                    ),

                    FeatureDialogInputItemParam(
                        textId = R.string.feature_import_from_google_sheets_7,
                        importance = FeatureDialogInputItemImportanceType.PRIMARY
                    ),
                    FeatureDialogInputItemParam(
                        textId = R.string.feature_import_from_google_sheets_8,
                        importance = FeatureDialogInputItemImportanceType.SECONDARY
                    ),
                    FeatureDialogInputItemParam(
                        textId = R.string.feature_import_from_google_sheets_9,
                        importance = FeatureDialogInputItemImportanceType.SECONDARY
                    ),
                    FeatureDialogInputItemParam(
                        textId = R.string.feature_import_from_google_sheets_10,
                        importance = FeatureDialogInputItemImportanceType.SECONDARY
                    ),
                    FeatureDialogInputItemParam(
                        textId = R.string.feature_import_from_google_sheets_11,
                        importance = FeatureDialogInputItemImportanceType.SECONDARY
                    )
                )
            )
    }

    /**
     * Filled by onVersionUpdate and drained from the front by showAllDialogs.
     */
    private val queueOfShows = mutableListOf<FeatureDialogInputParameters>()
    /**
     * Holds the default code until check() reads the installed one. The same default is passed to
     * getVersionCode.
     */
    private var currentVersionId = AppVersion.DEFAULT_VERSION_CODE.id

    // queues the dialogs of all features introduced after the last seen version
    private fun onVersionUpdate(lastVersionCode: Int, currentVersionCode: Int) {
        // Cleared first, so a repeated call does not append to entries left from an earlier run.
        queueOfShows.clear()
        for (item in features) {
            val id = item.key.id
            // Example: stored 40 and installed 45 select ids 41 to 45. Id 40 is excluded because
            // that version was already recorded. If the stored code is higher than the installed
            // one, nothing matches.
            if (id > lastVersionCode && id <= currentVersionCode) {
                queueOfShows.add(item.value)
            }
        }
        // Starts the chain. Only the first dialog opens now.
        showAllDialogs()
    }

    private fun showAllDialogs() {
        if (queueOfShows.isNotEmpty()) {
            // The head is removed before it is shown, so each click advances the queue. An empty
            // queue ends the chain.
            val factor = queueOfShows.removeAt(0)
            showDialog(factor, object: OnDialogListener {
                override fun onClick() {
                    // The next dialog opens only when this listener's onClick fires.
                    showAllDialogs()
                }
            })
        }
    }

    private fun showDialog(params: FeatureDialogInputParameters, listener: OnDialogListener) {
        // A new dialog is built and shown for each queued entry.
        FeaturesDialog(_activity, appDependencies = this)
            .build(params, listener)
            .show()
    }

    fun check() {
        try {
            // If getVersionCode yields null, the !! throws. The catch below handles it, and no
            // version is written.
            currentVersionId = _activity.applicationContext.getVersionCode(AppVersion.DEFAULT_VERSION_CODE.id)!!

            // note: checking for the update
            if (preferences.paramExist(PreferenceParams.Types.LAST_VERSION_CODE)) {
                val prevVersion = preferences.getParam(PreferenceParams.Types.LAST_VERSION_CODE, currentVersionId)!!
                onVersionUpdate(prevVersion, currentVersionId)
            }
            // note: set current version
            preferences.setParam(PreferenceParams.Types.LAST_VERSION_CODE, currentVersionId)
        } catch (e: Exception) {
            // Any failure is logged and swallowed. If it happens before setParam, the stored code
            // is unchanged and the next check() compares against it again.
            log.error("NewVersionCheckerService::check, error: ${e.message}", e)
        }
    }

    fun showTestDialog(appVersion: AppVersion) {
    }

}
