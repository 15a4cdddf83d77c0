/*
 * Callback interface with a single no-argument change notification.
 */
package com.syladex.fc.services.billing

interface BillingNotifyListener {
    fun changed()
}
