/*
 * Declares the contract through which the rest of the app reaches its platform and infrastructure
 * services, each as a read-only property. The implementation shown alongside it builds each
 * service lazily and returns the same instance on every read.
 */
package com.syladex.fc.infrastructure.providers.services

import com.syladex.fc.domain.interfaces.BuildProvider
import com.syladex.fc.domain.interfaces.SystemEnvironment
import com.syladex.fc.domain.interfaces.SystemPolicyService
import com.syladex.fc.domain.interfaces.UILocaleService
import com.syladex.fc.domain.interfaces.WakeLockService
import com.syladex.fc.domain.interfaces.services.ClipboardService
import com.syladex.fc.domain.interfaces.services.FirebaseService
import com.syladex.fc.infrastructure.services.FileService
import com.syladex.fc.infrastructure.services.ImagesService
import com.syladex.fc.infrastructure.services.LaunchAppIconService
import com.syladex.fc.infrastructure.services.google_drive.SynchronizationInfoService
import com.syladex.fc.infrastructure.services.reminders.ReminderService
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.presentation.features.games.player.service.PlayerSettingsService

/**
 * Some properties are typed by domain interfaces, while others, such as `fileService` and
 * `imagesService`, are concrete infrastructure classes. Callers of those concrete ones depend on
 * that implementation directly.
 */
interface ServicesProvider {
    val reminderService: ReminderService
    val translationService: TranslatorService
    val synchronizationInfoService: SynchronizationInfoService
    val launchAppIconService: LaunchAppIconService
    val fileService: FileService
    /**
     * `synchronizationInfoService` is built from this environment in the Android implementation,
     * so the two share one instance.
     */
    val systemEnvironment: SystemEnvironment
    val buildProvider: BuildProvider
    val systemPolicyService: SystemPolicyService
    val uiLocaleService: UILocaleService
    val clipboardService: ClipboardService
    val wakeLockService: WakeLockService
    val playerSettingsService: PlayerSettingsService
    val imagesService: ImagesService
    val firebaseService: FirebaseService
}
