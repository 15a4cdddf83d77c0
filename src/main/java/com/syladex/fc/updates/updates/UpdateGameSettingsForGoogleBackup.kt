/*
 * Moves game options from shared preferences into the database's gameOption store. For each known
 * key that is present, the value is written to the database and the key is then removed from
 * preferences. A second run therefore finds no keys and changes nothing. Absent keys are skipped,
 * so their database values stay as they are.
 */
package com.syladex.fc.updates.updates

import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.updates.enums.Settings

object UpdateGameSettingsForGoogleBackup {
    fun update(params: PreferenceParams, db: IEntireDataBase) {
        val sharedPreference = params.sharedPreference
        val gameOption = db.gameOption

        if (sharedPreference.contains(Settings.RANDOM_WORDS.fullName)) {
            gameOption.setRandomWords(sharedPreference.getBoolean(Settings.RANDOM_WORDS.fullName, true))
            sharedPreference.edit().remove(Settings.RANDOM_WORDS.fullName).apply()
        }
        if (sharedPreference.contains(Settings.WINDOW_SIZE.fullName)) {
            // Window size is stored as a string. The "5" default is not used here because the key
            // is known to exist, and toInt throws on a non-numeric value.
            val windowSize = sharedPreference.getString(Settings.WINDOW_SIZE.fullName, "5")
            gameOption.setWindowSize(windowSize!!.toInt())
            sharedPreference.edit().remove(Settings.WINDOW_SIZE.fullName).apply()
        }
        for (key in setOf(
            Settings.LEARN_IT,
            Settings.CHECK_IT,
            Settings.PAIR_IT,
            Settings.TYPE_IT,
            Settings.SELECT_IT
        )) {
            if (sharedPreference.contains(key.fullName)) {
                // gameType is non-null for all five entries looped over here.
                gameOption.setGameEnabled(key.gameType, sharedPreference.getBoolean(key.fullName, true))
                sharedPreference.edit().remove(key.fullName).apply()
            }
        }
    }
}
