/*
 * After an app upgrade, shows feature announcement dialogs for every version passed since the last
 * run, one after another. check reads the installed version code and compares it with the code
 * stored in preferences, then stores the installed code for the next run. onVersionUpdate fills a
 * queue from the features map, and showAllDialogs shows its head; clicking a dialog shows the next
 * one. The application, log and preferences are looked up through the activity's application
 * context on each access, not cached.
 */
package com.syladex.fc.updates

import app.util2.Logger as AppLog
import U2.Utils
import android.app.Activity
import com.syladex.fc.R
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.presentation.dialogs.features_dialog.FeatureDialogInputItemImportanceType
import com.syladex.fc.presentation.dialogs.features_dialog.FeatureDialogInputItemParam
import com.syladex.fc.presentation.dialogs.features_dialog.FeatureDialogInputParameters
import com.syladex.fc.presentation.dialogs.features_dialog.FeaturesDialog
import com.syladex.fc.presentation.listeners.OnDialogListener
import com.syladex.fc.updates.enums.AppVersion

class NewVersionCheckerService(activity: Activity) {
    private val _activity = activity

    /**
     * Maps each version to the dialog that announces its features. mutableMapOf keeps insertion
     * order, so dialogs from one upgrade appear in the order listed here.
     */
    private val features =
        mutableMapOf<AppVersion, FeatureDialogInputParameters>().apply {
        put(AppVersion.VERSION_CODE_FOR_AUTO_PLAYER, FeatureDialogInputParameters.V1(
            R.layout.feature_template_text,
            R.string.feature_auto_player, true
        ))
        put(AppVersion.VERSION_CODE_FOR_THEMES_MANAGER, FeatureDialogInputParameters.V1(
            R.layout.feature_template_text,
            R.string.feature_theme_manager, true

        ))
        put(AppVersion.VERSION_CODE_FOR_DEEPL_API_FREE_SUPPORT, FeatureDialogInputParameters.V1(
            R.layout.feature_template_text,
            R.string.feature_deepl_free_support, true

        ))
        put(AppVersion.VERSION_CODE_FOR_EXTENDED_TTS_SETTINGS, FeatureDialogInputParameters.V1(
            R.layout.feature_template_text,
            R.string.feature_extended_tts_settings, true

        ))
        put(AppVersion.VERSION_CODE_FOR_NEW_UI_TRANSLATIONS_ARABIC, FeatureDialogInputParameters.V1(
            R.layout.feature_template_text,
            R.string.feature_new_ui_translations_arabic, true

        ))
        put(AppVersion.VERSION_CODE_FOR_UI_SWITCHER, FeatureDialogInputParameters.V1(
            R.layout.feature_template_text,
            R.string.feature_ui_switcher, true
        ))
        put(AppVersion.VERSION_CODE_FOR_BOXES_LESS_THAN_A_DAY, FeatureDialogInputParameters.V1(
            R.layout.feature_template_text,
            R.string.feature_boxes_less_a_day, true
        ))
        put(AppVersion.VERSION_CODE_FOR_GAME_FIELD_SCROLLING_120525, FeatureDialogInputParameters.V1(
            R.layout.feature_template_text,
            R.string.feature_game_card_scrolling, true
        ))
        // This entry uses a titled layout listing several items, each marked as primary or
        // secondary.
        put(AppVersion.VERSION_CODE_FOR_DEEPL_FIXES, FeatureDialogInputParameters.V2_2(
            R.string.feature_new_version_title, listOf(
                FeatureDialogInputItemParam(
                    R.string.feature_deepl_fixes_1,
                    FeatureDialogInputItemImportanceType.PRIMARY
                ),
                FeatureDialogInputItemParam(
                    R.string.feature_deepl_fixes_2,
                    FeatureDialogInputItemImportanceType.PRIMARY
                ),
                FeatureDialogInputItemParam(
                    R.string.feature_deepl_fixes_3,
                    FeatureDialogInputItemImportanceType.PRIMARY
                ),
                FeatureDialogInputItemParam(
                    R.string.feature_deepl_fixes_4,
                    FeatureDialogInputItemImportanceType.PRIMARY
                ),
                FeatureDialogInputItemParam(
                    R.string.feature_deepl_fixes_5,
                    FeatureDialogInputItemImportanceType.SECONDARY
                ),
                FeatureDialogInputItemParam(
                    R.string.feature_deepl_fixes_6,
                    FeatureDialogInputItemImportanceType.SECONDARY
                ),

            ),

            ))

    }
    /**
     * Holds the version code read by the latest check; it stays at the default until check runs.
     */
    private var currentVersionId: Int = AppVersion.DEFAULT_VERSION_CODE.id
    /**
     * Dialogs still waiting to be shown; the head is always the next one.
     */
    private val queueOfShows =
        mutableListOf<FeatureDialogInputParameters>()

    private val application: MainApplication
        get() = _activity.applicationContext as MainApplication

    private val log: AppLog
        get() = application.generalProvider.servicesProvider.log

    private val params: PreferenceParams
        get() = application.generalProvider.preferencesProvider.preferences

    fun check() {
        try {
            // If no version code can be read, the UNKNOWN id is used.
            currentVersionId = Utils.instance.readVersionCode(application, AppVersion.DEFAULT_VERSION_CODE.id)
                ?: AppVersion.UNKNOWN.id

            with(params) {
                // On the first run no code is stored yet, so no dialogs appear; the code written
                // below becomes the baseline for the next upgrade.
                if (paramExist(PreferenceParams.Types.LAST_VERSION_CODE)) {
                    onVersionUpdate(
                        getParam(
                            PreferenceParams.Types.LAST_VERSION_CODE, currentVersionId)!!,
                            currentVersionId
                        )
                }
                // The current code is written on every check, so a later check with the same
                // version finds nothing new and no dialog is shown twice.
                setParam(PreferenceParams.Types.LAST_VERSION_CODE, currentVersionId)
            }
        } catch (e: Exception) {
            log.error("NewVersionCheckerService::check, error: ${e.message}", e)
        }
    }

    // Queues the feature dialogs of every version passed since the last run
    private fun onVersionUpdate(lastVersionCode: Int, currentVersionCode: Int) {
        // Clearing first drops dialogs left from an earlier call, so only this upgrade's features
        // are queued.
        queueOfShows.clear()
        features.entries.forEach { (featureVersionCode, feature) ->
            val version = featureVersionCode.id
            // A feature is queued when its version lies in (last, current]. For example, with last
            // 10 and current 15, features at 12 and 15 are queued, while 10 was already seen and
            // 16 is not installed yet.
            if (lastVersionCode < version && currentVersionCode >= version) {
                queueOfShows.add(feature)
            }
        }
        showAllDialogs()
    }

    /**
     * Shows one dialog per call; each click calls this again, so the queue drains one dialog per
     * click and stops once it is empty.
     */
    private fun showAllDialogs() {
        if (!queueOfShows.isEmpty()) {
            // The head is removed before it is shown, so the click handler's call moves on to the
            // next entry.
            showDialog(queueOfShows.removeAt(0), object : OnDialogListener {
                override fun onClick() {
                    showAllDialogs()
                }
            })
        }
    }

    private fun showDialog(params : FeatureDialogInputParameters, listener : OnDialogListener) {
        FeaturesDialog(_activity).build(params, listener).show()
    }

    fun showTestDialog(appVersion: AppVersion) {
    }
}
