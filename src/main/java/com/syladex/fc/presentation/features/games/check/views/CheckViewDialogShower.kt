/*
 * A check-mode dialog shower that takes all of its dialogs from RepeatViewDialogShower.
 */
package com.syladex.fc.presentation.features.games.check.views

import android.app.Activity
import app.util2.Localizer
import com.syladex.fc.presentation.features.games.repeat.views.RepeatViewDialogShower

class CheckViewDialogShower(
    private val _activity: Activity,
    private val _localizer: Localizer
) : RepeatViewDialogShower (_activity, _localizer)
