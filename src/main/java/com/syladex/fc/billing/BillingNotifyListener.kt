/*
 * Callback interface whose single method, changed, takes no arguments and returns nothing.
 */
package com.syladex.fc.billing

interface BillingNotifyListener {
    fun changed()
}
