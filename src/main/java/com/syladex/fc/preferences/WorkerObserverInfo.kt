/*
 * Serializable record of a tag, a UUID string and a D_2.c_2 state.
 */
package com.syladex.fc.preferences

import androidx.work.D_2

import kotlinx.serialization.Serializable

@Serializable
data class WorkerObserverInfo(
        val tag: String,
        val uuid: String,
        val state: D_2.c_2)
