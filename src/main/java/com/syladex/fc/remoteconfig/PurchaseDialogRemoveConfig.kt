/*
 * Keeps a private handle to the Firebase remote config for purchase-dialog settings and exposes no
 * properties.
 */
package com.syladex.fc.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class PurchaseDialogRemoveConfig(remoteConfig: FirebaseRemoteConfig) {
    private val _remoteConfig = remoteConfig
}
