/*
 * Maps each AdsIdType to one fixed RemoteAdsId, so callers can find the remote config key and
 * default resource for an ad slot. The six entries are built once as object properties. getItem
 * holds the only type-to-entry mapping, and getDefaultValueId and getRemoteName both read their
 * field from the entry it returns. all lists the same six entries for code that needs every slot
 * at once.
 */
package com.syladex.fc.infrastructure.configurations.remote_config.enums

import com.syladex.fc.R
import com.syladex.fc.domain.config.remote.AdsIdType

object RemoteAdsIds {

    val mainWindowBanner = RemoteAdsId(AdsIdType.MainWindowBanner, "main_window_banner",
        R.string.MAIN_ACTIVITY_BANNER)

    val categoriesBanner = RemoteAdsId(AdsIdType.CategoriesBanner, "categories_banner",
        R.string.CATEGORIES_BANNER)

    val wordEditBanner = RemoteAdsId(AdsIdType.WordEditBanner, "word_edit_banner",
        R.string.EDIT_WORD_BANNER)

    val categoriesManipulationsRewarded = RemoteAdsId(AdsIdType.CategoriesManipulationsRewarded, "categories_manipulations_rewarded",
        R.string.CATEGORIES_MANIPULATIONS_REWARDED)

    val importCategoriesRewarded = RemoteAdsId(AdsIdType.ImportCategoriesRewarded, "import_categories_rewarded",
        R.string.IMPORT_CATEGORIES_REWARDED)

    val categoriesManipulationsInterstitial = RemoteAdsId(AdsIdType.CategoriesManipulationsInterstitial, "categories_manipulations_interstitial",
        R.string.CATEGORIES_MANIPULATIONS_INTERSTITIAL)

    /**
     * Holds the same six instances that getItem returns, so a new slot must be added both here and
     * in getItem.
     */
    val all = listOf(
        mainWindowBanner,
        categoriesBanner,
        wordEditBanner,
        categoriesManipulationsRewarded,
        importCategoriesRewarded,
        categoriesManipulationsInterstitial
    )

    fun getDefaultValueId(type: AdsIdType): Int {
        return this.getItem(type).defaultValueId
    }

    /**
     * The when has no else branch, so it must name every AdsIdType value; adding a new type
     * without a branch here stops the build instead of failing at runtime.
     */
    fun getItem(type: AdsIdType): RemoteAdsId {
        return when(type) {
            AdsIdType.MainWindowBanner -> mainWindowBanner
            AdsIdType.CategoriesBanner -> categoriesBanner
            AdsIdType.WordEditBanner -> wordEditBanner
            AdsIdType.CategoriesManipulationsRewarded -> categoriesManipulationsRewarded
            AdsIdType.ImportCategoriesRewarded -> importCategoriesRewarded
            AdsIdType.CategoriesManipulationsInterstitial -> categoriesManipulationsInterstitial
        }
    }

    fun getRemoteName(type: AdsIdType): String {
        return this.getItem(type).remoteName
    }
}
