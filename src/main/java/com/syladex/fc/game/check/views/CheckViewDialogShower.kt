/*
 * Check-mode dialog shower that behaves exactly like RepeatViewDialogShower, handing it the
 * activity and localizer.
 */
package com.syladex.fc.game.check.views

import U2.g_2
import android.app.Activity
import com.syladex.fc.game.repeat.views.RepeatViewDialogShower

internal class CheckViewDialogShower(private val _activity: Activity, private val _localizer: g_2) : RepeatViewDialogShower(_activity, _localizer)
