/*
 * Builds the Firebase Remote Config instance and the review and links config objects that read
 * from it, each on first access through a lazy property. Both config objects read
 * firebaseRemoteConfig, so touching either one first also creates the shared Firebase instance.
 * FirebaseApp must already be initialized before any of these properties is read, because
 * FirebaseApp.getInstance() throws otherwise. The links config also receives the core providers
 * passed to the constructor.
 */
package com.syladex.fc.infrastructure.providers.configurations.remote_config

import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.RemoteConfigComponent
import com.syladex.fc.domain.config.remote.RemoteLinksConfig
import com.syladex.fc.domain.config.remote.RemoteReviewConfig
import com.syladex.fc.infrastructure.configurations.remote_config.AndroidRemoteLinksConfig
import com.syladex.fc.infrastructure.configurations.remote_config.AndroidRemoteReviewConfig
import com.syladex.fc.infrastructure.providers.core.CoreProviders

class AndroidRemoteConfigProvider(
    coreProviders: CoreProviders,
) : RemoteConfigProvider {
    override val firebaseRemoteConfig: FirebaseRemoteConfig by lazy { createFirebaseRemoteConfig() }
    override val remoteReviewConfig: RemoteReviewConfig by lazy { createRemoteReviewConfig(this) }
    override val remoteLinksConfig: RemoteLinksConfig by lazy { createRemoteLinksConfig(this, coreProviders) }

    companion object {
        private fun createFirebaseRemoteConfig(): FirebaseRemoteConfig {
            val provider = FirebaseApp
                .getInstance()
                .get(RemoteConfigComponent::class.java)
            // Asks the Remote Config component for the instance registered under the "firebase"
            // namespace.
            return provider.get("firebase")
        }

        private fun createRemoteLinksConfig(
            provider: AndroidRemoteConfigProvider,
            providers: CoreProviders,
        ): AndroidRemoteLinksConfig =
            AndroidRemoteLinksConfig(
                provider.firebaseRemoteConfig,
                providers,
            )

        /**
         * Passes only the shared Remote Config instance, unlike the links config, which also needs
         * the core providers.
         */
        private fun createRemoteReviewConfig(provider: AndroidRemoteConfigProvider): AndroidRemoteReviewConfig =
            AndroidRemoteReviewConfig(provider.firebaseRemoteConfig)
    }
}
