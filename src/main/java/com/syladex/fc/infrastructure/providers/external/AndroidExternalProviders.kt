/*
 * Supplies the license, Google credential and Firebase providers, creating each one on its first
 * access from the Android context and, where needed, the core log and localizer. Kotlin's default
 * lazy is synchronized, so concurrent first reads still yield one instance per property, and a
 * provider that is never read is never constructed.
 */
package com.syladex.fc.infrastructure.providers.external

import android.content.Context

import com.syladex.fc.infrastructure.external_providers.AndroidFirebaseProvider
import com.syladex.fc.infrastructure.external_providers.AndroidGoogleCredentialProvider
import com.syladex.fc.infrastructure.external_providers.AndroidLicenseProvider
import com.syladex.fc.infrastructure.external_providers.FirebaseProvider
import com.syladex.fc.infrastructure.external_providers.LicenseProvider
import com.syladex.fc.infrastructure.interfaces.GoogleCredentialProvider
import com.syladex.fc.infrastructure.providers.core.CoreProviders

class AndroidExternalProviders(context: Context, cores: CoreProviders) : ExternalProviders {

    /**
     * The context and core providers are plain constructor parameters held only by these lazy
     * closures; the license provider is the only one that also needs the localizer.
     */
    override val licenseProvider: LicenseProvider by lazy { createLicenseProvider(context, cores) }
    override val googleCredentialProvider: GoogleCredentialProvider by lazy { createGoogleCredentialProvider(context, cores) }
    override val firebaseProvider: FirebaseProvider by lazy { createFirebaseProvider(context) }

    companion object {
        private fun createLicenseProvider(context: Context, providers: CoreProviders): LicenseProvider {
            return AndroidLicenseProvider(context, providers.log, providers.localizer)
        }

        private fun createGoogleCredentialProvider(context: Context, providers: CoreProviders): GoogleCredentialProvider {
            return AndroidGoogleCredentialProvider(context, providers.log)
        }

        private fun createFirebaseProvider(context: Context): FirebaseProvider {
            return AndroidFirebaseProvider(context)
        }
    }
}
