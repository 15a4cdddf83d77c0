/*
 * Declares the shared localizer and logger that other providers are given.
 */
package com.syladex.fc.infrastructure.providers.core

import app.util2.Localizer
import app.util2.Logger

interface CoreProviders {
    val localizer: Localizer
    val log: Logger
}
