/*
 * Declares a settings contract that exposes a nullable email string.
 */
package com.syladex.fc.data.gdrive

interface SynchronizationSettings {
    fun getEmail(): String?
}
