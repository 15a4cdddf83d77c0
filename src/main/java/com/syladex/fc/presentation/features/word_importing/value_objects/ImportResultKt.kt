/*
 * Turns a result bundle into an ImportResult, reading a missing success key as false.
 */
@file:JvmName("ImportResultKt")

package com.syladex.fc.presentation.features.word_importing.value_objects

import android.os.Bundle

fun Bundle.toImportResult(): ImportResult = ImportResult(
    success = this.getBoolean(FragmentResultKeys.IMPORT_SUCCESS_KEY, false)
)
