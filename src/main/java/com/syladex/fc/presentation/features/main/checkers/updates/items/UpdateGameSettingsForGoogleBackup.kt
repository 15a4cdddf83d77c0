/*
 * Moves game options from shared preferences into the database's gameOption object. Each key is
 * deleted once its value is copied, so a second run finds nothing to move.
 */
package com.syladex.fc.presentation.features.main.checkers.updates.items

import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.features.main.checkers.updates.enums.Settings

internal object UpdateGameSettingsForGoogleBackup {
    fun update(params: PreferenceParams, db: IEntireDataBase) {
        val prefs = params.sharedPreference
        val gameOption = db.gameOption
        Settings.RANDOM_WORDS.also {
            if (prefs.contains(it.fullName)) {
                gameOption.randomWords = prefs.getBoolean(it.fullName, true)
                prefs.edit().remove(it.fullName).apply()
            }
        }

        Settings.WINDOW_SIZE.also {
            if (prefs.contains(it.fullName)) {
                // The value is stored as text; toInt throws on a non-numeric value, which reaches
                // the catch in UpdatesChecker and stops the remaining steps.
                val value = prefs.getString(it.fullName, "5")
                gameOption.setWindowSize(value!!.toInt())
                prefs.edit().remove(it.fullName).apply()
            }
        }

        // Holds only the five per-game switches, so gameType is never null here.
        setOf(Settings.LEARN_IT, Settings.CHECK_IT, Settings.PAIR_IT, Settings.TYPE_IT, Settings.SELECT_IT).forEach {
            if (prefs.contains(it.fullName)) {
                gameOption.setGameEnabled(
                    it.gameType,
                    prefs.getBoolean(it.fullName, true)
                )
                // Each removal is applied right after its own value is copied.
                prefs.edit().remove(it.fullName).apply()
            }
        }
    }
}
