/*
 * Declares the three external-service providers the app reads, so callers depend on this contract
 * rather than on the Android-backed implementation.
 */
package com.syladex.fc.infrastructure.providers.external

import com.syladex.fc.infrastructure.external_providers.FirebaseProvider
import com.syladex.fc.infrastructure.external_providers.LicenseProvider
import com.syladex.fc.infrastructure.interfaces.GoogleCredentialProvider

interface ExternalProviders {
    val licenseProvider: LicenseProvider
    val googleCredentialProvider: GoogleCredentialProvider
    val firebaseProvider: FirebaseProvider
}
