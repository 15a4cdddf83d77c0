/*
 * Declares the repositories a provider must expose as read-only properties, so callers depend on
 * this contract rather than on how an implementation builds them.
 */
package com.syladex.fc.mvp.providers.repositories

import com.syladex.fc.data_layer.repositories.ApiKeysRepository
import com.syladex.fc.data_layer.repositories.AppPropertiesRepository
import com.syladex.fc.data_layer.repositories.DatabaseRepository
import com.syladex.fc.data_layer.repositories.LanguageRepository
import com.syladex.fc.data_layer.repositories.PremiumInformationRepository
import com.syladex.fc.domain.repositories.AdsPropertiesRepository
import com.syladex.fc.domain.repositories.GoogleDriveRepository

/**
 * Nothing here fixes creation order or lifetime; CommonRepositoriesProvider adds its own close
 * outside this interface.
 */
interface RepositoriesProvider {
    val databaseRepository: DatabaseRepository
    val languageRepository: LanguageRepository
    val appPropertiesRepository: AppPropertiesRepository
    val adsPropertiesRepository: AdsPropertiesRepository
    val apiKeysRepository: ApiKeysRepository
    val premiumInformationRepository: PremiumInformationRepository
    val googleDriveRepository: GoogleDriveRepository
}
