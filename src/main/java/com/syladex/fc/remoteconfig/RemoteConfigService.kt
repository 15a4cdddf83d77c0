/*
 * Gives one entry point to the remote-config wrappers. Both wrappers share the single
 * FirebaseRemoteConfig passed in, and each is built only when its property is first read. After
 * that, every read returns the same cached object.
 */
package com.syladex.fc.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.syladex.fc.infrastructure.configurations.remote_config.AndroidRemoteReviewConfig as ReviewRemoteConfig

class RemoteConfigService(remoteConfig: FirebaseRemoteConfig) {
    private val _remoteConfig = remoteConfig
    /**
     * The delegate uses the Kotlin lazy default, which is synchronized. Concurrent first reads of
     * reviewConfig therefore build only one wrapper. Here ReviewRemoteConfig is the imported
     * alias, not the same-package class.
     */
    private val reviewConfigDelegate by lazy { ReviewRemoteConfig(_remoteConfig) }
    private val purchaseDialogConfigDelegate by lazy { PurchaseDialogRemoveConfig(_remoteConfig) }
    val reviewConfig: ReviewRemoteConfig
        get() = reviewConfigDelegate

    val purchaseDialogConfig: PurchaseDialogRemoveConfig
        get() = purchaseDialogConfigDelegate
}
