package com.syladex.fc.presentation.features.games.player.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media.MediaBrowserServiceCompat
import app.util2.Localizer
import app.util2.Logger
import app.util2.getThemeColor
import com.syladex.core.languages.LanguageType
import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.domain.interfaces.SystemPolicyService
import com.syladex.fc.infrastructure.helpers.themes.ThemeHelper
import com.syladex.fc.presentation.features.games.player.enums.PlayerState
import com.syladex.fc.presentation.features.games.player.media.MediaMetadataCompatReader
import com.syladex.fc.presentation.features.main.screens.MainActivity
import androidx.media.app.NotificationCompat as MediaNotificationCompat

/**
 * Builds and posts the player's media notification. Its buttons send media-button intents to the
 * service, which hands them to the session, so they offer the actions the session allows in each
 * state: pause and stop while playing, play otherwise.
 */
class NotificationPlayerManager(
    private val _service: MediaBrowserServiceCompat,
    private val _themeHelper: ThemeHelper,
    private val _systemPolicyService: SystemPolicyService,
    private val _log: Logger,
    private val _localizer: Localizer
) {
    companion object {
        const val NOTIFICATION_ID: Int = 1003
        const val CHANNEL_ID: String = "com.syladex.player.id"
    }

    private val _notificationManager: NotificationManagerCompat by lazy { NotificationManagerCompat.from(_service) }
    private var _category: IBase? = null
    /**
     * The last item shown; a notify without metadata keeps showing it.
     */
    private var _metadata: MediaMetadataCompat? = null

    private fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (_notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                // Low importance: the notification shows without a sound.
                _notificationManager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, _localizer.getString(R.string.dialog_game_mode_player),
                        android.app.NotificationManager.IMPORTANCE_LOW))
            }
        }
    }

    // The key code doubles as request code, so each button keeps its own pending intent.
    private fun createMediaButtonIntent(action: Long): PendingIntent {
        val keyCode = PlaybackStateCompat.toKeyCode(action)
        val intent = Intent(Intent.ACTION_MEDIA_BUTTON)
            .setClass(_service, _service.javaClass)
            .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        return PendingIntent.getService(_service, keyCode, intent, PendingIntent.FLAG_IMMUTABLE)
    }

    // Opens MainActivity, which reopens the player for the category it is given (read as a long).
    private fun createContentIntent(): PendingIntent? {
        val intent = _service.packageManager.getLaunchIntentForPackage(_service.packageName) ?: return null
        intent.setAction(null)
        intent.removeCategory(Intent.CATEGORY_LAUNCHER)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        _category?.let { intent.putExtra(MainActivity.INCOME_PLAYER_CATEGORY_ID, it.id.toLong()) }
        return PendingIntent.getActivity(_service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    fun getNotification(state: PlayerState, metadata: MediaMetadataCompat? = _metadata): Notification {
        createChannel()

        val builder = NotificationCompat.Builder(_service, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(_themeHelper.getCurrentContextTheme().getThemeColor(android.R.attr.colorPrimary))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSilent(true)
            .setOngoing(state == PlayerState.PLAYING)
            .setContentIntent(createContentIntent())

        metadata?.let {
            val reader = MediaMetadataCompatReader(it)
            builder.setContentTitle(reader.firstLanguageWord)
            builder.setContentText(reader.secondLanguageWord)
            _category?.let { category -> builder.setSubText(category.getName(LanguageType.getById(reader.firstLanguageId))) }
        }

        if (state == PlayerState.PLAYING) {
            builder.addAction(android.R.drawable.ic_media_pause, "Pause", createMediaButtonIntent(PlaybackStateCompat.ACTION_PLAY_PAUSE))
            builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, _localizer.getString(R.string.dialog_button_stop),
                createMediaButtonIntent(PlaybackStateCompat.ACTION_STOP))
        } else {
            builder.addAction(android.R.drawable.ic_media_play, "Play", createMediaButtonIntent(PlaybackStateCompat.ACTION_PLAY))
        }

        val style = MediaNotificationCompat.MediaStyle().setMediaSession(_service.sessionToken)
        if (state == PlayerState.PLAYING) style.setShowActionsInCompactView(0, 1) else style.setShowActionsInCompactView(0)
        builder.setStyle(style)
        return builder.build()
    }

    fun notify(state: PlayerState, metadata: MediaMetadataCompat? = null) {
        metadata?.let { _metadata = it }
        // Without the permission the notification is not posted; the foreground one stays as it was.
        if (!_systemPolicyService.isNotificationPermissionAllowed) return
        try {
            _notificationManager.notify(NOTIFICATION_ID, getNotification(state))
        } catch (ex: SecurityException) {
            _log.error("NotificationPlayerManager::notify", ex)
        }
    }

    fun updateCategory(category: IBase?) {
        _category = category
    }

    fun delete() {
        _notificationManager.cancel(NOTIFICATION_ID)
        _metadata = null
    }
}
