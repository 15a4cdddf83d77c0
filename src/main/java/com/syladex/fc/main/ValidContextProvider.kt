/*
 * Supplies a Context on demand, or null when none is available.
 */
package com.syladex.fc.main

import android.content.Context

interface ValidContextProvider {
    fun getValidContext(): Context?
}
