/*
 * Declares one method that hands callers an Android Context on demand.
 */
package com.syladex.fc.infrastructure.interfaces

import android.content.Context

interface ValidContextProvider {
    fun getValidContext(): Context
}
