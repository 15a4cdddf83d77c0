/*
 * Carries one ad slot's type, its remote config key and the resource id of its default value.
 */
package com.syladex.fc.infrastructure.configurations.remote_config.enums

import com.syladex.fc.domain.config.remote.AdsIdType

data class RemoteAdsId(
    val type: AdsIdType,
    val remoteName: String,
    val defaultValueId: Int
)
