/*
 * Builds ad requests with default settings, and get returns a new request on each call.
 */
package com.syladex.fc.ads.view

import com.google.android.gms.ads.AdRequest

class AdRequestCreator {
    fun builder(): AdRequest.Builder = AdRequest.Builder()

    fun get(): AdRequest = builder().build()
}
