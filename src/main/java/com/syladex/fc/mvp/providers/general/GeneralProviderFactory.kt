/*
 * Gives implementers one GeneralProvider to expose to callers.
 */
package com.syladex.fc.mvp.providers.general

interface GeneralProviderFactory {
    val generalProvider: GeneralProvider
}
