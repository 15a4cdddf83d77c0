/*
 * Packs several unrelated callback targets into one class: each instance stores four captured
 * values plus a selector. Each invoke call casts those values and the single runtime argument to
 * the parameter types of the chosen static handler, then forwards them.
 */
package com.syladex.fc.domain.services.google_drive

import com.google.android.gms.tasks.OnSuccessListener
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.domain.services.google_drive.listeners.OnUpdateListener
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.presentation.core.screens.AbstractThemeActivityAppCompat
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.features.main.helpers.ActivityGameHelper
import com.syladex.fc.domain.value_objects.google_drive.SynchronizationInfo
import io.ktor.http.content.OutgoingContent
import io.ktor.util.date.GMTDate
import java.io.File
import java.net.HttpURLConnection

/**
 * One-argument callback that passes its four captured values and the argument
 * to the handler selected by [kind].
 */
class CallbackDispatcher(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val kind: Int,
) : aa.b_2<Any?, Any?> {
    /**
     * The casts are not checked at construction, so a mismatch between kind and the captured
     * values shows up only here, as a ClassCastException when invoke runs.
     */
    override fun invoke(p: Any?): Any? = when (kind) {
        // Kind 0 forwards a Boolean argument to GoogleDriveCoreService.handleReadBackupSuccess,
        // kind 1 forwards a dialog result, and every other kind goes to the HttpURLConnection
        // branch.
        0 -> GoogleDriveCoreService.handleReadBackupSuccess(
            first as OnUpdateListener<SynchronizationInfo>,
            second as GoogleDriveCoreService,
            third as File,
            fourth as OnSuccessListener<Boolean>,
            p as Boolean,
        )
        1 -> ActivityGameHelper.onRepeatHintResult(
            first as AbstractThemeActivityAppCompat,
            second as IBase,
            third as kotlin.jvm.internal.v_2,
            fourth as HintManager,
            p as SyladexPopupDialog.DialogResult,
        )
        else -> io.ktor.client.engine.android.b_2.e(
            first as p9.i_2,
            second as io.ktor.client.request.f_2,
            third as OutgoingContent,
            fourth as GMTDate,
            p as HttpURLConnection,
        )
    }
}
