/*
 * Runs a background player that turns a category's word records into browsable media items and
 * hands them to a TtsPlayer, driven through a MediaSession and a foreground notification. onCreate
 * builds the session and its callbacks, and onStartCommand routes media-button intents and
 * START_SERVICE or STOP_SERVICE commands. startService loads the category, builds the items, goes
 * foreground and triggers play. The session callbacks then drive the wake lock, the TtsPlayer, the
 * notification and the published playback state. The flag _serviceEnabled gates every callback,
 * and any start command that leaves it false makes the service stop itself.
 */
package com.syladex.fc.presentation.features.games.player.service

import android.app.Service
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.content.Intent
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat

import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.domain.interfaces.SystemPolicyService
import com.syladex.fc.domain.interfaces.WakeLockService
import com.syladex.fc.domain.repositories.DatabaseSource
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.features.games.player.activityhelper.PlayerIntent
import com.syladex.fc.presentation.features.games.player.activityhelper.PlayerIntentBuilder
import com.syladex.fc.presentation.features.games.player.activityhelper.PlayerIntentReader
import com.syladex.fc.presentation.features.games.player.enums.PlayerState
import com.syladex.fc.presentation.features.games.player.enums.RecordStatus
import com.syladex.fc.presentation.features.games.player.media.MediaDescriptionCompatBuilder
import com.syladex.fc.presentation.features.games.player.media.MediaDescriptionCompatReader
import com.syladex.fc.presentation.features.games.player.media.MediaSessionHelper
import com.syladex.fc.statistic.sqlite.IGameOption

import app.tts.TtsManager
import app.util2.Logger
import com.syladex.core.languages.LanguageType
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
/**
 * One tag is shared by the acquire in onPlay and the releases in onPause, onStop and shutdown, so
 * each release targets the same lock.
 */
private const val WAKE_LOCK_TAG: String = "PlayerWakeLock";

class PlayerService : MediaBrowserServiceCompat() {
    companion object {
        /**
         * onLoadChildren answers this id with an empty list.
         */
        val EMPTY_ROOT_ID = "-1";
        /**
         * onGetRoot hands this id to every client, and resetPlayerItems notifies browsers under
         * it.
         */
        val ROOT_ID = "1000";
    }

    /**
     * These getters look up the application provider on every access instead of caching
     * references.
     */
    private val mainApplication: MainApplication
        get() {
            return application as MainApplication;
        }
    private val database: IEntireDataBase
        get() {
            return databaseSource.dataBase;
        }
    private val databaseSource: DatabaseSource
        get() {
            return mainApplication.provider.data.sources.dataBaseSource;
        }
    private val gameOptions: IGameOption
        get() {
            return databaseSource.dataBase.gameOption;
        }
    private val playerSettingsService: PlayerSettingsService
        get() {
            return mainApplication.provider.infrastructure.services.playerSettingsService;
        }
    private val systemPolicyService: SystemPolicyService
        get() {
            return mainApplication.provider.infrastructure.services.systemPolicyService;
        }
    private val ttsManager: TtsManager
        get() {
            return mainApplication.provider.infrastructure.managers.ttsManager;
        }
    /**
     * Built on first use, which is the setListener call in onCreate, so the listener is in place
     * before any items arrive.
     */
    private val ttsPlayer by lazy {
        TtsPlayer(
            mainApplication.provider.infrastructure.configurations.settings.gameSettings,
            mainApplication.provider.services.billingService);
    };
    private val wakeLockService: WakeLockService
        get() {
            return mainApplication.provider.infrastructure.services.wakeLockService;
        }
    private val notificationPlayerManager by lazy {
        NotificationPlayerManager(
            this,
            mainApplication.provider.infrastructure.helpers.themeHelper,
            systemPolicyService,
            mainApplication.provider.infrastructure.cores.log,
            mainApplication.provider.infrastructure.cores.localizer);
    };
    private val _mediaSessionHelper = MediaSessionHelper();
    private val _recordsProvider = RecordsProvider();
    /**
     * This list is shared: it is refilled by rebuildMediaItems, passed to ttsPlayer.setItems and
     * sent as is from onLoadChildren.
     */
    private val _mediaItems = mutableListOf<MediaBrowserCompat.MediaItem>();
    /**
     * Stays null until startService loads it; while it is null, rebuildMediaItems does nothing and
     * onLoadChildren returns an empty list.
     */
    private var _category: IBase? = null;
    private var _languageDirection: Boolean = false;
    private var _firstLanguage: LanguageType = LanguageType.NONE;
    private var _learningLanguage: LanguageType = LanguageType.NONE;
    private var _mediaSession: MediaSessionCompat? = null;
    /**
     * Set true only at the end of startService's setup and false in shutdown; the session
     * callbacks do nothing while it is false.
     */
    private var _serviceEnabled: Boolean = false;

    /**
     * Any existing session is released first, so at most one session is live and _mediaSession
     * always points at the current one.
     */
    private fun createMediaSession() {
        if (_mediaSession != null) {
            releaseMediaSession();
        }

        val mediaSession = MediaSessionCompat(this, "PlayerService");
        val mediaSessionCallback: MediaSessionCompat.Callback = object : MediaSessionCompat.Callback() {
            // The wake lock is released before pausing, and the metadata comes from the item the
            // TtsPlayer currently holds, if any.
            override fun onPause() {
                if (_serviceEnabled) {
                    wakeLockService.release(WAKE_LOCK_TAG);
                    ttsPlayer.pause();
                    val mediaItem = ttsPlayer.currentItem;

                    val mediaMetadataCompat: MediaMetadataCompat? = if (mediaItem == null) null else {
                        val mediaDescriptionCompat = mediaItem.description;
                        MediaDescriptionCompatReader(mediaDescriptionCompat).mediaMetadataCompat;
                    }
                    val state = PlayerState.PAUSED;
                    notificationPlayerManager.notify(state, mediaMetadataCompat);

                    // The non-null assertion holds because these callbacks are registered only on
                    // the session stored in _mediaSession.
                    _mediaSession!!.setPlaybackState(_mediaSessionHelper.getPlaybackState(state));
                    if (mediaMetadataCompat != null) {
                        _mediaSession!!.setMetadata(mediaMetadataCompat);
                    }
                }
            }

            override fun onPlay() {
                if (_serviceEnabled) {
                    wakeLockService.acquire(WAKE_LOCK_TAG);
                    ttsPlayer.play();
                    val mediaItem = ttsPlayer.currentItem;
                    val mediaMetadataCompat: MediaMetadataCompat? = if (mediaItem == null) null else {
                        val mediaDescriptionCompat = mediaItem.description;
                        MediaDescriptionCompatReader(mediaDescriptionCompat).mediaMetadataCompat;
                    }
                    val state = PlayerState.PLAYING;

                    notificationPlayerManager.notify(state, mediaMetadataCompat);
                    // The session is marked active again here because releaseMediaSession or a
                    // previous state may have left it inactive.
                    _mediaSession!!.isActive = true;
                    _mediaSession!!.setPlaybackState(_mediaSessionHelper.getPlaybackState(state));

                    if (mediaMetadataCompat != null) {
                        _mediaSession!!.setMetadata(mediaMetadataCompat);
                    }
                }
            }

            override fun onStop() {
                if (_serviceEnabled) {
                    wakeLockService.release(WAKE_LOCK_TAG);
                    // After resetAndStop the list is rebuilt, so the metadata shown comes from the
                    // first rebuilt item rather than from the last item played.
                    ttsPlayer.resetAndStop();
                    resetPlayerItems();
                    val mediaItem = _mediaItems.firstOrNull();
                    val mediaMetadataCompat: MediaMetadataCompat? = if (mediaItem == null) null else {
                        val mediaDescriptionCompat = mediaItem.description;
                        MediaDescriptionCompatReader(mediaDescriptionCompat).mediaMetadataCompat;
                    }
                    val state = PlayerState.STOPPED;

                    notificationPlayerManager.notify(state, mediaMetadataCompat);

                    _mediaSession!!.setPlaybackState(_mediaSessionHelper.getPlaybackState(state));

                    if (mediaMetadataCompat != null) {
                        _mediaSession!!.setMetadata(mediaMetadataCompat);
                    }
                }
            }
        }

        // A Handler created without arguments binds to the calling thread's looper, so callbacks
        // run on the thread that ran onCreate.
        mediaSession.setCallback(mediaSessionCallback, Handler());
        mediaSession.isActive = true;
        _mediaSession = mediaSession;
    }

    /**
     * Played records come first, then records still to play, with one continuous index. For
     * example, 3 played and 2 playable records give indices 0 to 2 marked PLAYED and 3 to 4 marked
     * NOT_PLAYED. The list is built locally and swapped in at the end.
     */
    private fun rebuildMediaItems() {
        if (_category == null) {
            return;
        }

        // The direction flag is negated before picking the sides, so which language becomes the
        // "first" word follows from getType and not from the field's literal value.
        val firstSide = LanguageSide.FIRST.getType(!_languageDirection);
        val secondSide = LanguageSide.SECOND.getType(!_languageDirection);
        val list = mutableListOf<MediaBrowserCompat.MediaItem>();

        _recordsProvider.setupRecords(_category!!);
        var index = 0;

        _recordsProvider.getPlayedRecords().forEach {
            val mediaDescriptionCompatRaw = MediaDescriptionCompatBuilder.Builder()
                .firstLanguageWord(it.getWord(firstSide).word)
                .secondLanguageWord(it.getWord(secondSide).word)
                .firstLanguageId((it.getWord(firstSide).language as LanguageType).id)
                .secondLanguageId((it.getWord(secondSide).language as LanguageType).id)
                .recordId(it.id)
                .recordIndex(index)
                .recordStatus(RecordStatus.PLAYED)
                .build();

            val mediaItem = MediaBrowserCompat.MediaItem(
                mediaDescriptionCompatRaw,
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
            );

            list += mediaItem;
            index++;
        }

        // The randomWords game option is passed to getPlayableRecords to decide how the
        // not-yet-played records are ordered.
        _recordsProvider.getPlayableRecords(gameOptions.randomWords).forEach {
            val mediaDescriptionCompatRaw = MediaDescriptionCompatBuilder.Builder()
                .firstLanguageWord(it.getWord(firstSide).word)
                .secondLanguageWord(it.getWord(secondSide).word)
                .firstLanguageId((it.getWord(firstSide).language as LanguageType).id)
                .secondLanguageId((it.getWord(secondSide).language as LanguageType).id)
                .recordId(it.id)
                .recordIndex(index)
                .recordStatus(RecordStatus.NOT_PLAYED)
                .build();

            val mediaItem = MediaBrowserCompat.MediaItem(
                mediaDescriptionCompatRaw,
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
            );
            list += mediaItem;
            index++;
        }

        _mediaItems.clear();
        _mediaItems.addAll(list);
    }

    /**
     * CANCEL is published before deactivating and releasing, so controllers see a final state. The
     * safe calls make this a no-op when there is no session.
     */
    private fun releaseMediaSession() {
        _mediaSession?.setPlaybackState(_mediaSessionHelper.getPlaybackState(PlayerState.CANCEL));
        _mediaSession?.isActive = false;
        _mediaSession?.release();
        _mediaSession = null;
    }

    /**
     * Order matters: items are rebuilt before the TtsPlayer receives them, and browsers are told
     * to reload only once the list is final.
     */
    private fun resetPlayerItems() {
        _mediaItems.clear();
        rebuildMediaItems();
        ttsPlayer.setItems(_mediaItems);
        notifyChildrenChanged(ROOT_ID);
    }

    /**
     * The wake lock is released on every call. The rest runs once, because _serviceEnabled is
     * cleared here, so repeated calls from stopCurrentService and onDestroy are harmless.
     */
    private fun shutdown() {
        wakeLockService.release(WAKE_LOCK_TAG);

        if (_serviceEnabled) {
            ttsPlayer.close();
            stopForegroundAndRemoveNotification();
            notificationPlayerManager.delete()
            _serviceEnabled = false;
            playerSettingsService.removeServiceState();
            _mediaItems.clear();
        }
    }

    /**
     * From API 34 the foreground start must declare the media-playback service type; older
     * versions use the two-argument overload.
     */
    private fun startForegroundWithStoppedNotification() {
        if (Build.VERSION.SDK_INT >= 34) {
            startForeground(
                NotificationPlayerManager.NOTIFICATION_ID,
                notificationPlayerManager.getNotification(PlayerState.STOPPED),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            );
        }
        else {
            startForeground(
                NotificationPlayerManager.NOTIFICATION_ID,
                notificationPlayerManager.getNotification(PlayerState.STOPPED)
            );
        }
    }

    /**
     * Ignored while already enabled, so a repeated START_SERVICE does not reload the category. The
     * forced unwraps of _category throw if getBaseById returned null.
     */
    private fun startService(intent: Intent?, initBundle: PlayerIntentBuilder.InitBundle) {
        if (!_serviceEnabled) {
            _category = database.getBaseById(initBundle.categoryId);
            _firstLanguage = LanguageType.getById(initBundle.firstLanguageId);
            _learningLanguage = LanguageType.getById(initBundle.learningLanguageId);
            _languageDirection = initBundle.languageDirection;

            resetPlayerItems();
            notificationPlayerManager.updateCategory(_category);
            ttsPlayer.setTtsManager(ttsManager);
            ttsPlayer.setParentCategory(_category!!);
            ttsPlayer.setEntireDatabase(database);
            startForegroundWithStoppedNotification();
            notificationPlayerManager.notify(PlayerState.STOPPED);
            // The flag is set before the play call below, because onPlay does nothing unless
            // _serviceEnabled is true.
            _serviceEnabled = true;
            playerSettingsService.markServiceState(PlayerSettingsService.PlayServiceState.ENABLED, _category!!.id);
            // Playback is triggered through the session's own transport controls, so onPlay runs
            // the same path as a user's play press.
            if (!ttsPlayer.status) {
                _mediaSession?.controller?.transportControls?.play();
            }
        }
    }

    /**
     * The session is released before shutdown so CANCEL is published while the notification still
     * exists, then the service stops itself.
     */
    private fun stopCurrentService() {
        releaseMediaSession();
        shutdown();
        stopSelf();
    }

    /**
     * API 33 and later use the flag form; older versions use the deprecated boolean form with the
     * same meaning of removing the notification.
     */
    private fun stopForegroundAndRemoveNotification() {
        if (Build.VERSION.SDK_INT >= 33) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true);
        }
    }

    /**
     * Entering and then leaving the foreground before stopSelf satisfies the platform rule that a
     * service started with startForegroundService must call startForeground. A failure there is
     * logged and the service is still stopped.
     */
    private fun stopNotStartedService() {
        try {
            startForegroundWithStoppedNotification();
            stopForegroundAndRemoveNotification();
        }
        catch (ex: Exception) {
            Logger.logError(
                "PlayerService::stopNotStartedService, startForeground failed",
                ex
            );
        }
        stopSelf();
    }

    override fun onBind(intent: Intent?): IBinder? {
        return super.onBind(intent);
    }

    override fun onCreate() {
        super.onCreate();
        _serviceEnabled = false;

        // Each item the TtsPlayer moves to updates both the session metadata and the notification
        // as PLAYING; a null item changes nothing.
        ttsPlayer.setListener(object: TtsPlayer.Listener {
            override fun onItemChanged(item: MediaBrowserCompat.MediaItem?) {
                if (item != null) {
                    val mediaMetadataCompat: MediaMetadataCompat? = MediaDescriptionCompatReader(item.description).mediaMetadataCompat;
                    _mediaSession!!.setMetadata(mediaMetadataCompat);
                    notificationPlayerManager.notify(PlayerState.PLAYING, mediaMetadataCompat);
                }
            }
        });

        // The session must exist before sessionToken is assigned, since the browser base class
        // publishes that token to connecting clients.
        createMediaSession();

        sessionToken = _mediaSession!!.sessionToken;

        _mediaSession!!.setPlaybackState(_mediaSessionHelper.getPlaybackState(PlayerState.PAUSED));

        // Placeholder metadata with blank title, album and artist and a duration of -1 is set
        // until real items arrive from the TtsPlayer or the callbacks.
        val mediaMetadataRetrieverBuilded = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE ,"")
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM ,"")
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST ,"")
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1)
            .build();
        _mediaSession!!.setMetadata(mediaMetadataRetrieverBuilded);
    }

    /**
     * The same teardown as stopCurrentService, without stopSelf since the service is already being
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy();
        releaseMediaSession();
        shutdown();
    }

    /**
     * Every client gets ROOT_ID with no package or uid check.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        return BrowserRoot(ROOT_ID, null);
    }

    /**
     * ROOT_ID returns the shared _mediaItems list only after a category is loaded; every other id,
     * or no category, yields an empty list.
     */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        if (EMPTY_ROOT_ID == parentId) {
            result.sendResult(mutableListOf());
            return;
        }

        if ((parentId == ROOT_ID) && (_category != null)) {
            result.sendResult(_mediaItems);
            return;
        }

        result.sendResult(mutableListOf());
    }

    /**
     * Media-button intents go to the session first. A START_SERVICE without an init bundle, an
     * unknown command or a bare media-button intent then falls through, and if the service was
     * never enabled it stops with START_NOT_STICKY.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (_mediaSession != null) {
            MediaButtonReceiver.handleIntent(_mediaSession!!, intent);
        }

        if (intent != null) {
            val reader = PlayerIntentReader(intent);
            if (reader.containCommand()) {
                when (reader.getCommand()) {
                    PlayerIntent.Command.START_SERVICE -> {
                        val initBundle = reader.getInitBundle();
                        if (initBundle != null) {
                            startService(intent, initBundle);
                        }
                    }
                    PlayerIntent.Command.STOP_SERVICE -> {
                        stopCurrentService();
                        // Returns at once, so the not-enabled check below does not run a second
                        // stop sequence.
                        return Service.START_NOT_STICKY;
                    }
                    else -> {}
                }
            }
        }

        if (!_serviceEnabled) {
            stopNotStartedService();
            return Service.START_NOT_STICKY;
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
