/*
 * Exposes the eight repositories the domain layer reads, mixing data-layer and domain-layer
 * repository types behind one access point.
 */
package com.syladex.fc.domain.providers.repositories

import com.syladex.fc.data.repositories.ApiKeysRepository
import com.syladex.fc.data.repositories.AppPropertiesRepository
import com.syladex.fc.data.repositories.DatabaseRepository
import com.syladex.fc.data.repositories.LanguageRepository
import com.syladex.fc.data.repositories.PremiumInformationRepository
import com.syladex.fc.domain.repositories.AdsPropertiesRepository
import com.syladex.fc.domain.repositories.AnalyticsConsentRepository
import com.syladex.fc.domain.repositories.GoogleDriveRepository

interface RepositoriesProvider {
    val appPropertiesRepository: AppPropertiesRepository
    val languageRepository: LanguageRepository
    val analyticsConsentRepository: AnalyticsConsentRepository
    val adsPropertiesRepository: AdsPropertiesRepository
    val premiumInformationRepository: PremiumInformationRepository
    val googleDriveRepository: GoogleDriveRepository
    /**
     * CommonDomainServicesProvider calls getEntireDataBase on this each time it reads its
     * database, so backup and Drive services get whatever database it returns when they are
     * created.
     */
    val databaseRepository: DatabaseRepository
    val apiKeysRepository: ApiKeysRepository
}
