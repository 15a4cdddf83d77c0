/*
 * Exposes the Firebase Remote Config instance together with the review and links configuration
 * objects that are built on top of it.
 */
package com.syladex.fc.infrastructure.providers.configurations.remote_config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.syladex.fc.domain.config.remote.RemoteLinksConfig
import com.syladex.fc.domain.config.remote.RemoteReviewConfig

interface RemoteConfigProvider {
    val firebaseRemoteConfig: FirebaseRemoteConfig
    val remoteReviewConfig: RemoteReviewConfig
    val remoteLinksConfig: RemoteLinksConfig
}
