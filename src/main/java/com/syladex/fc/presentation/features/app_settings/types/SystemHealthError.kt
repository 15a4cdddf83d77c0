/*
 * Marker type for the payloads of error and warning health statuses.
 */
package com.syladex.fc.presentation.features.app_settings.types

interface SystemHealthError {
}
