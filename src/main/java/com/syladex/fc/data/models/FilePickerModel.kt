package com.syladex.fc.data.models

import com.syladex.fc.app.base.GeneralModel
import com.syladex.fc.domain.enums.FilePickerType
import com.syladex.fc.domain.value_objects.FilePickRequest
import com.syladex.fc.domain.value_objects.FilePickResult
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import kotlinx.coroutines.CoroutineScope

class FilePickerModel(
    preferences: PreferenceParams,
    parentCoroutineScope: CoroutineScope
) : GeneralModel(parentCoroutineScope) {

    private val _preferences = preferences
    private var _orphanResult: FilePickResult? = null

    // Pending request is persisted in the preferences as a single string;
    // see FilePickRequest.asString / fromString.
    var pendingRequest: FilePickRequest?
        get() = FilePickRequest.fromString(
            _preferences.getParam(
                PreferenceParams.Types.FILE_PICKER_PENDING_REQUEST, ""
            )
        )
        set(value) {
            // Null is stored as an empty string, the same value the getter falls back to when
            // nothing was saved.
            _preferences.setParam(
                PreferenceParams.Types.FILE_PICKER_PENDING_REQUEST,
                value?.asString() ?: ""
            )
        }

    // Only one orphan result is kept at a time: a newer result overwrites
    // an older one that has not been taken yet.
    @Synchronized
    fun putOrphanResult(result: FilePickResult) {
        _orphanResult = result
    }

    @Synchronized
    fun takeOrphanResult(type: FilePickerType): FilePickResult? {
        // Nothing stored, or a result of another type: the slot is left as it is.
        val current = _orphanResult ?: return null
        // Match by request type only; a result of another type stays stored.
        if (current.request.type != type) return null
        // The slot is cleared before returning, so each result is handed out at most once.
        _orphanResult = null
        return current
    }
}
