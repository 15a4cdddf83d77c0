/*
 * Callback with a single no-argument onUpdate notification.
 */
package com.syladex.fc.presentation.interfaces

interface OnUpdateListener {
	fun onUpdate()
}
