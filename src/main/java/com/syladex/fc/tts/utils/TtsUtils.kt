/*
 * Gives one shared instance that opens the system text-to-speech settings screen from an activity.
 */
package com.syladex.fc.tts.utils

import android.app.Activity
import android.content.Intent

import androidx.core.content.ContextCompat

class TtsUtils private constructor()
{
	companion object{
		private var obj: TtsUtils? = null

		/**
		 * Creates the instance on the first call and returns that same instance afterwards.
		 */
		fun get(): TtsUtils {
			var res = obj
			if (res == null) {
				res = TtsUtils()
				obj = res
			}
			return res
		}
	}

	fun openTtsSettings(activity: Activity) {
		val intent = Intent()
		intent.action = "com.android.settings.TTS_SETTINGS"
		// NEW_TASK launches the settings screen in its own task.
		intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
		ContextCompat.startActivity(activity, intent, null)
	}
}
