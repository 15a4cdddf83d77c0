/*
 * Connects domain requests to Android system screens: settings pages, the battery optimization
 * exemption prompt, the notification permission, browser and custom tab links, text-to-speech
 * settings and a feedback email chooser. Most methods start an intent from the activity and return
 * Success at once, and they wrap any thrown exception in a FailureResult.
 * disableBatteryOptimization and enableNotifications work differently: each stores a
 * CompletableDeferred in a field, launches through an injected launcher and suspends. The host
 * must route the launcher callbacks to onDisableBatteryOptimizationActivityResult and
 * onEnableNotificationsResult, which complete the deferred and clear the field. Each of these two
 * flows rejects a new request while its own request is still pending.
 */
package com.syladex.fc.infrastructure.services.local

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.ColorInt
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale
import androidx.core.content.ContextCompat.checkSelfPermission
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import com.syladex.fc.R
import com.syladex.fc.domain.interfaces.SystemIntegrationService
import com.syladex.fc.infrastructure.value_objects.LinkParameter
import com.syladex.fc.services.device_info.DeviceInfoService
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Localizer
import app.util2.Result
import app.util2.Success
import app.util2.getThemeColor
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AndroidSystemIntegrationService(
    private val _activity: ComponentActivity,
    private val _deviceInfoService: DeviceInfoService,
    private val _localizer: Localizer,
    private val _disableBatteryOptimizationLauncher: ActivityResultLauncher<Intent>,
    private val _enableNotificationsLauncher: ActivityResultLauncher<String>
): SystemIntegrationService {

    /**
     * The application context supplies the package name and is used for permission checks.
     */
    private val _application = _activity.applicationContext as Context
    /**
     * Holds the pending deferred for its launcher-driven flow and is null when idle. The request
     * method sets it, and the matching callback completes and clears it.
     */
    private var _disableBatteryOptimizationResultContinuation: CompletableDeferred<Result>? = null
    private var _enableNotificationsResultContinuation: CompletableDeferred<Result>? = null

    override suspend fun disableAirplaneMode(): Result {
        // The settings screen is started in a coroutine on the main dispatcher and is not awaited.
        // The Success returned below only means the launch was scheduled, not that the user
        // changed anything.
        _activity.lifecycleScope.launch(Dispatchers.Main) {
            val intent = Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            _activity.startActivity(intent)
        }
        return Success(Unit)
    }

    override suspend fun disableBatteryOptimization(): Result {
        return try {
            val tempResultContinuation = this._disableBatteryOptimizationResultContinuation
            if (tempResultContinuation != null
                && tempResultContinuation.isCompleted == false) {
                return FailureResult(
                    ErrorDetails(
                        "Already handling a requesting battery optimization flow"
                    )
                )
            }
            val result: CompletableDeferred<Result> = CompletableDeferred<Result>()
            this._disableBatteryOptimizationResultContinuation = result

            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            // The request is aimed at this app through a package: URI built from the application's
            // package name.
            intent.data = "package:${_application.packageName}".toUri()

            _disableBatteryOptimizationLauncher.launch(intent)
            // Suspends until onDisableBatteryOptimizationActivityResult runs. That callback
            // reports Success(Unit) whatever the user chose, so the actual exemption state is not
            // known from this result.
            return result.await()
        } catch (e: CancellationException) {
            _disableBatteryOptimizationResultContinuation = null
            throw e
        } catch (e: Exception) {
            _disableBatteryOptimizationResultContinuation = null
            val errorDetails = ErrorDetails("Cannot request battery optimization: ${e.message}", e)
            FailureResult(errorDetails)
        }
    }

    override suspend fun disableBatterySaver(): Result {
        // Uses the same launch pattern as disableAirplaneMode: it schedules the screen and returns
        // Success at once.
        _activity.lifecycleScope.launch(Dispatchers.Main) {
            val intent = Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            _activity.startActivity(intent)
        }
        return Success(Unit)
    }

    override suspend fun disableDataSaver(): Result {
        val intent = Intent("android.settings.DATA_SAVER_SETTINGS").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // The data saver screen is looked up by a plain action string. When no activity resolves
        // it, resolveActivity returns null and the general settings screen opens instead.
        if (intent.resolveActivity(_activity.packageManager) != null) {
            _activity.startActivity(intent)
        } else {
            // fallback to main settings
            _activity.startActivity(Intent(Settings.ACTION_SETTINGS))
        }
        return Success(Unit)
    }

    override suspend fun disableNotifications(): Result {
        return try {
            // Returns a failure while an enableNotifications request still holds its deferred,
            // because the enable flow and this method share that field as a busy flag.
            if (_enableNotificationsResultContinuation != null) {
                return FailureResult(
                    ErrorDetails(
                        "Already handling a requesting notification enabling flow"
                    )
                )
            }

            // Opens the app's notification settings only on API 33 or higher and only when the
            // permission is granted. Otherwise nothing is opened, and Success is still returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && checkSelfPermission(_application, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
            ) {
                val settingsIntent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                    putExtra(Settings.EXTRA_APP_PACKAGE, _application.packageName)
                }
                _activity.startActivity(settingsIntent)
            }

            Success(Unit)
        } catch (e: Exception) {
            val errorDetails = ErrorDetails("Cannot request notifications disabling notifications: ${e.message}", e)
            FailureResult(errorDetails)
        }
    }

    override suspend fun enableNotifications(): Result {
        return try {
            val tempResultContinuation = this._enableNotificationsResultContinuation
            if (tempResultContinuation != null
                && tempResultContinuation.isCompleted == false) {
                return FailureResult(ErrorDetails("Already handling a requesting notification enabling flow"))
            }
            val result: CompletableDeferred<Result> = CompletableDeferred<Result>()
            this._enableNotificationsResultContinuation = result

            // On API 33 or higher there are three outcomes. If the permission is already granted,
            // the deferred completes with true. After an earlier denial, settings open and it
            // completes with false. Otherwise the system permission dialog is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                when {
                    checkSelfPermission(_application, Manifest.permission.POST_NOTIFICATIONS
                            ) == PackageManager.PERMISSION_GRANTED -> {
                        // Completes the deferred synchronously, so the await below returns
                        // Success(true) immediately.
                        onEnableNotificationsResult(true)
                    }

                    // Rationale is true after an earlier denial. This branch completes the deferred
                    // with the current (not granted) state once the settings screen is started.
                    shouldShowRequestPermissionRationale(_activity, Manifest.permission.POST_NOTIFICATIONS) -> {
                        // Пользователь уже отказывал в разрешении.
                        // Открываем системный экран настроек уведомлений приложения.
                        val settingsIntent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                            putExtra(Settings.EXTRA_APP_PACKAGE, _application.packageName)
                        }
                        _activity.startActivity(settingsIntent)
                        onEnableNotificationsResult(false)
                    }

                    else -> {
                        // The launcher's callback must call onEnableNotificationsResult with the
                        // granted flag, or the await below never resumes.
                        _enableNotificationsLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
            } else {
                // Для API < 33 разрешение не требуется и всегда предоставлено.
                onEnableNotificationsResult(true)
            }

            // The Success here carries a Boolean granted flag, unlike the Unit payload of the
            // battery flow.
            return result.await()
        } catch (e: CancellationException) {
            _enableNotificationsResultContinuation = null
            throw e
        } catch (e: Exception) {
            _enableNotificationsResultContinuation = null
            val errorDetails = ErrorDetails("Cannot request notifications enabling: ${e.message}", e)
            FailureResult(errorDetails)
        }
    }

    // Этот метод вызывается как колбэк из лончера
    fun onDisableBatteryOptimizationActivityResult(result: ActivityResult) {
        // The ActivityResult is not inspected, so any result code resolves the pending request as
        // Success(Unit).
        val tempResultContinuation = this._disableBatteryOptimizationResultContinuation ?: return

        tempResultContinuation.complete(Success(Unit))
        _disableBatteryOptimizationResultContinuation = null
    }

    fun onEnableNotificationsResult(isGranted: Boolean) {
        // A callback that arrives with nothing pending is dropped. Clearing the field after
        // completion lets the next enableNotifications or disableNotifications call go ahead.
        val tempResultContinuation = this._enableNotificationsResultContinuation ?: return

        tempResultContinuation.complete(Success(isGranted))
        _enableNotificationsResultContinuation = null
    }

    override fun openLink(url: String): Result {
        try {
            val browserIntent = Intent(Intent.ACTION_VIEW,
                url.toUri()
            )

            _activity.startActivity(browserIntent)
            return Success(Unit)
        } catch (e: Exception) {
            return FailureResult(ErrorDetails("Cannot start external browser for showing the link: $url", e))
        }
    }

    override fun openLoginLink(
        url: String,
        params: List<LinkParameter>
    ): Result {
        try {
            // The brand text colour from the current theme, combined with a fixed mask, becomes
            // the custom tab toolbar colour.
            @ColorInt val colour = 0xFF000000.toInt() or _activity.getThemeColor(R.attr.text_brand_strong_opaque)

            val customTabsIntent = CustomTabsIntent.Builder()
                .setDefaultColorSchemeParams(
                    CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(colour)
                        .build()
                )
                .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                .build()

            // Sharing is switched off twice, through the builder's share state and through the
            // default share menu extra. The page title is shown in the toolbar.
            customTabsIntent.intent
                .putExtra(CustomTabsIntent.EXTRA_DEFAULT_SHARE_MENU_ITEM, false)
                .putExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE, CustomTabsIntent.SHOW_PAGE_TITLE)

            val builder =
                url.toUri().buildUpon()
            // Parameters with a blank name or a blank value are skipped, so [(lang, en), (token,
            // "")] appends only lang=en. Query parameters already in url are kept, and
            // appendQueryParameter encodes each new pair.
            params.forEach { param ->
                if (!param.name.isBlank() && !param.value.isBlank()) {
                    builder.appendQueryParameter(param.name, param.value)
                }
            }
            val uri = builder.build()

            customTabsIntent.intent.data = uri
            // The start animation bundle from the built custom tab is passed along with its
            // intent.
            _activity.startActivity(customTabsIntent.intent, customTabsIntent.startAnimationBundle);

            return Success(Unit)
        } catch (e: Exception) {
            return FailureResult(ErrorDetails("Cannot start external browser for showing the login link: $url", e))
        }
    }

    override fun openTelegramSupport(url: String): Result {
        try {
            // A blank URL fails early, with a new Exception as the cause, before any intent is
            // built.
            if (url.isBlank()) {
                return FailureResult(ErrorDetails("Cannot start Telegram Support Channel, because url is blank", Exception()))
            }

            val browserIntent = Intent(Intent.ACTION_VIEW,
                url.toUri()
            )

            _activity.startActivity(browserIntent)

            return Success(Unit)
        } catch (e: Exception) {
            return FailureResult(ErrorDetails("Cannot start Telegram Support Channel", e))
        }
    }

    override fun openTtsSettings(): Result {
        try {
            val intent = Intent()
            // The TTS settings screen is reached through a plain action string. If no activity
            // handles it, startActivity throws and the failure result is returned.
            intent.setAction("com.android.settings.TTS_SETTINGS")
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            _activity.startActivity(intent, null)
            return Success(Unit)
        } catch (e: Exception) {
            return FailureResult(ErrorDetails("Cannot start external TTS Settings", e))
        }
    }

    override fun openTtsVoiceSettings(enginePackage: String?): Result {
        try {
            val installIntent = Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)
            // With a null package, any TTS engine may handle the voice data intent; otherwise the
            // intent is pinned to the given engine.
            if (enginePackage != null) installIntent.setPackage(enginePackage)
            _activity.startActivity(installIntent, null)
            return Success(Unit)
        } catch (e: Exception) {
            return FailureResult(ErrorDetails("Cannot start external TTS Settings", e))
        }
    }

    override fun openWhatsAppSupport(url: String): Result {
        try {
            if (url.isBlank()) {
                // Uses the same blank check and view intent as openTelegramSupport.
                return FailureResult(ErrorDetails("Cannot start WhatsApp Support Channel, because url is blank", Exception()))
            }

            val browserIntent = Intent(Intent.ACTION_VIEW,
                url.toUri()
            )

            _activity.startActivity(browserIntent)

            return Success(Unit)
        } catch (e: Exception) {
            return FailureResult(ErrorDetails("Cannot start WhatsApp Support Channel", e))
        }
    }

    override fun sendFeedbackEmail(email: String): Result {
        try {
            // Only an empty address is rejected; a blank or malformed address is passed on to the
            // mail app.
            if (email.length <= 0) {
                return FailureResult(ErrorDetails("Cannot send support email, because email is empty", Exception()))
            }

            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = "mailto:".toUri() // only email apps should handle this
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            intent.putExtra(Intent.EXTRA_SUBJECT, _localizer.getString(R.string.feedback_email_title))
            // The body is prefilled with the device info service's feedback text, with true passed
            // as its flag.
            intent.putExtra(Intent.EXTRA_TEXT, _deviceInfoService.getFeedbackText(true))
            // Wrapping the intent in a chooser shows the captioned app picker on every call.
            val chooser = Intent.createChooser(intent, _localizer.getString(R.string.action_caption_feedback_title))
            _activity.startActivity(chooser)
            return Success(Unit)
        } catch (e: Exception) {
            return FailureResult(ErrorDetails("Cannot send email", e))
        }
    }
}
