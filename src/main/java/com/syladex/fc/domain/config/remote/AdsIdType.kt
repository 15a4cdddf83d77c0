/*
 * Ad placements, each mapped to an ad unit id through getAdsId.
 */
package com.syladex.fc.domain.config.remote

enum class AdsIdType{
    MainWindowBanner,
    CategoriesBanner,
    WordEditBanner,
    CategoriesManipulationsRewarded,
    ImportCategoriesRewarded,
    CategoriesManipulationsInterstitial
}
