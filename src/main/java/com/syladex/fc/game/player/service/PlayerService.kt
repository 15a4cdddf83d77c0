/*
 * Runs the text-to-speech word player as a media service. onStartCommand handles START_SERVICE,
 * which loads a category into ttsPlayer and goes foreground, and STOP_SERVICE, which tears
 * everything down. onCreate builds the media session first; its play, pause and stop callbacks
 * drive ttsPlayer, the wake lock and the notification. It then builds a media browser aimed at
 * this same service, whose ROOT_ID children come from onLoadChildren and become ttsPlayer's play
 * list. _serviceEnabled gates the callbacks and shutdown, while _prevChildProvided caches the item
 * list between loads.
 */
package com.syladex.fc.game.player.service

import P2.c_2
import U2.g_2
import app.util2.Logger as h_2
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.media.b_2
import androidx.media.session.MediaButtonReceiver
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.data.DataBaseList
import com.syladex.fc.domain.interfaces.SystemPolicyService
import com.syladex.fc.domain.interfaces.WakeLockService
import com.syladex.fc.game.player.activityhelper.PlayerIntent
import com.syladex.fc.game.player.activityhelper.PlayerIntentBuilder
import com.syladex.fc.game.player.activityhelper.PlayerIntentReader
import com.syladex.fc.game.player.enums.PlayerState
import com.syladex.fc.game.player.enums.RecordStatus
import com.syladex.fc.game.player.media.MediaDescriptionCompatBuilder
import com.syladex.fc.game.player.media.MediaDescriptionCompatReader
import com.syladex.fc.game.player.media.MediaSessionHelper
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.statistic.sqlite.IGameOption
import com.syladex.fc.base.sqlite.IndexType as j_2
import com.syladex.core.languages.LanguageType as p_2

private const val WAKE_LOCK_TAG = "PlayerWakeLock"

class PlayerService : b_2() {

    /**
     * ROOT_ID is the only root handed to clients and the id the service's own browser asks for. A
     * request for EMPTY_ROOT_ID is answered with null.
     */
    companion object {
        val EMPTY_ROOT_ID = "-1"
        val ROOT_ID = "1000"
    }

    private val _mediaSessionHelper: MediaSessionHelper = MediaSessionHelper()
    private val _recordsProvider: RecordsProvider = RecordsProvider()
    /**
     * Built on first use, which is the listener assignment in onCreate. It receives the game
     * settings and TTS preferences objects available at that moment.
     */
    private val ttsPlayer: TtsPlayer by lazy {
        TtsPlayer(
            mainApplication.generalProvider.settingsProvider.gameSettings,
            mainApplication.generalProvider.preferencesProvider.ttsPreferences
        )
    }
    /**
     * Lazy, so _mediaSession must already be set when this is first touched, in startService or a
     * session callback. The lazy value keeps that session instance even after releaseMediaSession
     * sets the field to null.
     */
    private val notificationPlayerManager : NotificationPlayerManager by lazy {
        NotificationPlayerManager(
            this,
            systemPolicyService,
            _mediaSession!!,
            h_2.getInstance(),
            g_2.c()
        )
    }

    private var _category : IBase? = null
    private var _firstLanguage : p_2 = p_2.NONE
    private var _learningLanguage : p_2 = p_2.NONE
    private var _languageDirection : Boolean = false
    private var _mediaSession: MediaSessionCompat? = null
    private var _mediaBrowser: MediaBrowserCompat? = null
    /**
     * Assigned only inside the browser's onConnected, from the browser's c(), and given an empty
     * callback through g(). onChildrenLoaded reads it, so the connection callback has to run
     * first.
     */
    private lateinit var _mediaController : MediaControllerCompat
    /**
     * The empty id and -1 category never match a ROOT_ID request, so the next onLoadChildren
     * rebuilds the list. startService and shutdown reset it to this value.
     */
    private var _prevChildProvided: PreviousChildProvided = PreviousChildProvided("", -1)
    /**
     * Cached items returned by onLoadChildren. They are cleared together with _prevChildProvided
     * so the two stay in step.
     */
    private var _mediaItems: MutableList<MediaBrowserCompat.MediaItem> = mutableListOf()
    /**
     * True from the end of startService until shutdown. While false, the session callbacks do
     * nothing; while true, a further START_SERVICE is ignored.
     */
    private var _serviceEnabled : Boolean = false

    /**
     * Replaces any previous browser with one built for this service's own component. It then calls
     * a() and d() with ROOT_ID and a children callback.
     */
    private fun createMediaBrowser() {
        if (_mediaBrowser != null) {
            releaseMediaBrowser()
        }
        _mediaBrowser = MediaBrowserCompat(
            this,
            ComponentName(this, PlayerService::class.java),
            object : MediaBrowserCompat.c_2() {
                override fun onConnected() {
                    super.onConnected()
                    _mediaController = MediaControllerCompat(this@PlayerService, _mediaBrowser!!.c())
                    _mediaController.g(object : MediaControllerCompat.a_2() {})
                }
            },
            null
        )

        _mediaBrowser!!.a()

        _mediaBrowser!!.d(ROOT_ID, object : MediaBrowserCompat.k_2() {
            override fun onChildrenLoaded(parentId: String, children: MutableList<MediaBrowserCompat.MediaItem>) {
                super.onChildrenLoaded(parentId, children)
                // Each load replaces ttsPlayer's whole item list with the children received.
                ttsPlayer.items = children
                // Start playback through the controller when the player is not active yet
                if (!ttsPlayer.status) {
                    _mediaController.f().b()
                }
            }
        })
    }

    /**
     * Replaces any previous session. The three callbacks follow one pattern, and each acts only
     * when _serviceEnabled. Each updates the wake lock and ttsPlayer, then builds metadata from an
     * item, which is null when there is no item or its c() is null. It sends that metadata to the
     * notification, hands the matching state from _mediaSessionHelper to j(), and passes the
     * metadata to i() only when present.
     */
    private fun createMediaSession() {
        if (_mediaSession != null) {
            releaseMediaSession()
        }

        _mediaSession = MediaSessionCompat(this, "PlayerService").apply {
            g(object : MediaSessionCompat.b_2() {
                override fun onPlay() {
                    super.onPlay()

                    if (_serviceEnabled) {
                        // Acquired here and released by onPause, onStop and shutdown under the
                        // same tag string.
                        wakeLockService.acquire("PlayerWakeLock")
                        ttsPlayer.play()
                        val item = ttsPlayer.currentItem
                        val metadata = item?.c()?.let {
                            MediaDescriptionCompatReader(it).mediaMetadataCompat
                        }
                        notificationPlayerManager.notify(PlayerState.PLAYING, metadata)

                        _mediaSession!!.f(true)
                        _mediaSession!!.j(_mediaSessionHelper.getPlaybackState(PlayerState.PLAYING))
                        if (metadata != null) {
                            _mediaSession!!.i(metadata)
                        }
                    }
                }

                override fun onPause() {
                    super.onPause()

                    if (_serviceEnabled) {
                        wakeLockService.release("PlayerWakeLock")
                        ttsPlayer.pause()
                        val item = ttsPlayer.currentItem
                        val metadata = item?.c()?.let {
                            MediaDescriptionCompatReader(it).mediaMetadataCompat
                        }
                        notificationPlayerManager.notify(PlayerState.PAUSED, metadata)

                        _mediaSession!!.j(_mediaSessionHelper.getPlaybackState(PlayerState.PAUSED))
                        if (metadata != null) {
                            _mediaSession!!.i(metadata)
                        }
                    }
                }

                override fun onStop() {
                    super.onStop()

                    if (_serviceEnabled) {
                        wakeLockService.release("PlayerWakeLock")
                        ttsPlayer.stop()
                        // After stopping, the notification and session show item 0 rather than
                        // currentItem. If getItem(0) gives null, nothing is sent to i().
                        val item = ttsPlayer.getItem(0)
                        val metadata = item?.c()?.let {
                            MediaDescriptionCompatReader(it).mediaMetadataCompat
                        }
                        notificationPlayerManager.notify(PlayerState.STOPPED, metadata)

                        _mediaSession!!.j(_mediaSessionHelper.getPlaybackState(PlayerState.STOPPED))
                        if (metadata != null) {
                            _mediaSession!!.i(metadata)
                        }
                    }
                }
            })
            f(true)
        }
    }

    private fun releaseMediaBrowser() {
        _mediaBrowser?.e(ROOT_ID)
        _mediaBrowser?.b()
        _mediaBrowser = null
    }

    /**
     * Passes the CANCEL state to j() before f(false) and e(). Every call uses ?., so a call after
     * the field is already null does nothing; stopCurrentService and then onDestroy both reach
     * this.
     */
    private fun releaseMediaSession() {
        _mediaSession?.j(_mediaSessionHelper.getPlaybackState(PlayerState.CANCEL))
        _mediaSession?.f(false)
        _mediaSession?.e()
        _mediaSession = null
    }

    /**
     * Releases the wake lock every time, but the rest runs only while _serviceEnabled. The extra
     * call from onDestroy after stopCurrentService therefore changes nothing more.
     */
    private fun shutdown() {
        wakeLockService.release("PlayerWakeLock")
        if (_serviceEnabled) {
            ttsPlayer.close()
            // From API 33 the flag overload is used, and below it the boolean one; both remove the
            // foreground notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                stopForeground(STOP_FOREGROUND_REMOVE)
            } else {
                stopForeground(true)
            }
            notificationPlayerManager.delete()
            _serviceEnabled = false

            // Clearing the stored state makes PlayerServiceSettingsHelper report NOT_EXIST again.
            PlayerServiceSettingsHelper.removeServiceState()
            _prevChildProvided = PreviousChildProvided("", -1)
            _mediaItems.clear()
        }
    }

    /**
     * These getters re-read through mainApplication on every access. gameOptions and startService
     * use dbList.entireDataBase!!, which throws if that database is null.
     */
    private val mainApplication: MainApplication
        get() = application as MainApplication

    private val gameOptions: IGameOption
        get() = dbList.entireDataBase!!.gameOption

    private val systemPolicyService : SystemPolicyService
        get() = mainApplication.generalProvider.infrastructureProvider.services.systemPolicyService

    val dbList: DataBaseList
        get() = mainApplication.generalProvider.dataProviders.sources.dataBaseList

    private val ttsManager: c_2
        get() = mainApplication.generalProvider.managersProvider.ttsManager

    private val wakeLockService: WakeLockService
        get() = mainApplication.generalProvider.infrastructureProvider.services.wakeLockService

    override fun onBind(intent: Intent): IBinder? {
        return super.onBind(intent)
    }

    override fun onCreate() {
        super.onCreate()
        this._serviceEnabled = false
        // A null item is ignored. Any other item's metadata goes to i(), and the notification
        // shows it as PLAYING.
        ttsPlayer.listener = object : TtsPlayer.Listener {
            override fun onItemChanged(item: MediaBrowserCompat.MediaItem?) {
                if (item != null) {
                    val metadata = MediaDescriptionCompatReader(item.c()).mediaMetadataCompat
                    _mediaSession!!.i(metadata)
                    notificationPlayerManager.notify(PlayerState.PLAYING, metadata)
                }
            }
        }

        // The session comes before the browser because sessionToken and the lines below read
        // _mediaSession!!, and the lazy notificationPlayerManager needs it too.
        createMediaSession()
        createMediaBrowser()

        sessionToken = _mediaSession!!.c()
        // The session starts in PAUSED with placeholder metadata: empty title, album and artist,
        // and duration -1.
        _mediaSession!!.j(_mediaSessionHelper.getPlaybackState(PlayerState.PAUSED))
        val metadataCompat = MediaMetadataCompat.b_2()
            .c(MediaMetadataCompat.METADATA_KEY_TITLE, "")
            .c(MediaMetadataCompat.METADATA_KEY_ALBUM, "")
            .c(MediaMetadataCompat.METADATA_KEY_ARTIST, "")
            .b(MediaMetadataCompat.METADATA_KEY_DURATION, -1L)
            .a()
        _mediaSession!!.i(metadataCompat)
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseMediaSession()
        releaseMediaBrowser()
        shutdown()
    }

    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): b_2.e_2 {
        // Every client gets ROOT_ID with no extras, whatever its package or uid.
        return b_2.e_2(ROOT_ID, null)
    }

    /**
     * For ROOT_ID with a category set, played records come first and playable ones after, with
     * recordIndex counting on across both. For example, 3 played and 2 playable give indexes 0 to
     * 2 marked PLAYED and 3 to 4 marked NOT_PLAYED. Any other parent id, or no category, returns
     * the cached _mediaItems unchanged.
     */
    override fun onLoadChildren(
        parentId: String,
        result: b_2.l_2
    ) {
            if (EMPTY_ROOT_ID == parentId) {
            result.f(null)
        } else {
            if (parentId == ROOT_ID && _category != null) {
                // Word positions come from k() on j_2.FIRST and j_2.SECOND, called with the
                // inverse of _languageDirection.
                val firstLanguagePosition = j_2.FIRST.k(!_languageDirection)
                val secondLanguagePosition = j_2.SECOND.k(!_languageDirection)

                // Rebuild the item list only when the parent or category has changed
                if (!_prevChildProvided.isEqual(parentId, _category!!.id)) {
                    _prevChildProvided = PreviousChildProvided(parentId, _category!!.id)
                    _mediaItems.clear()

                    // setupRecords re-sorts the category on each rebuild. gameOptions.randomWords
                    // then decides whether the playable part is shuffled.
                    _recordsProvider.setupRecords(_category!!)

                    var index = 0
                    _recordsProvider.getPlayedRecords().forEach { record ->

                        val description: MediaDescriptionCompat =
                            MediaDescriptionCompatBuilder.Builder()
                                .firstLanguageWord(record.getWord(firstLanguagePosition).word)
                                .secondLanguageWord(record.getWord(secondLanguagePosition).word)
                                .firstLanguageId(record.getWord(firstLanguagePosition).language.id)
                                .secondLanguageId(record.getWord(secondLanguagePosition).language.id)
                                .recordId(record.id)
                                .recordIndex(index)
                                .recordStatus(RecordStatus.PLAYED)
                                .build()

                        _mediaItems.add(MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE))
                        index++
                    }

                    _recordsProvider.getPlayableRecords(gameOptions.randomWords).forEach { record ->
                        val description: MediaDescriptionCompat = MediaDescriptionCompatBuilder.Builder()
                            .firstLanguageWord(record.getWord(firstLanguagePosition).word)
                            .secondLanguageWord(record.getWord(secondLanguagePosition).word)
                            .firstLanguageId(record.getWord(firstLanguagePosition).language.id)
                            .secondLanguageId(record.getWord(secondLanguagePosition).language.id)
                            .recordId(record.id)
                            .recordIndex(index)
                            .recordStatus(RecordStatus.NOT_PLAYED)
                            .build()

                        _mediaItems.add(MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE))
                        index++
                    }
                }
            }

            result.f(_mediaItems)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Every start intent, including a null one, is passed with the session to
        // MediaButtonReceiver.e before any command handling.
        MediaButtonReceiver.e(_mediaSession, intent)

        if (intent != null) {
            val reader = PlayerIntentReader(intent)
            if (reader.containCommand()) {
                // START_SERVICE without an init bundle does nothing, and intents without a command
                // reach only e().
                if (reader.command == PlayerIntent.Command.START_SERVICE) {
                    val initBundle: PlayerIntentBuilder.InitBundle? = reader.initBundle
                    if (initBundle != null) {
                        startService(intent, initBundle)
                    }
                } else if (reader.command == PlayerIntent.Command.STOP_SERVICE) {
                    stopCurrentService()
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Runs only while the service is disabled, so a repeated START_SERVICE keeps the current
     * category. getBaseById must find the category, since _category!! throws otherwise. The cache
     * reset forces onLoadChildren to rebuild for the new category.
     */
    private fun startService(intent: Intent?, initBundle: PlayerIntentBuilder.InitBundle) {
        if (!_serviceEnabled) {
            this._category = dbList.entireDataBase!!.getBaseById(initBundle.categoryId)
            this._firstLanguage = p_2.getById(initBundle.firstLanguageId)
            this._learningLanguage = p_2.getById(initBundle.learningLanguageId)
            this._languageDirection = initBundle.languageDirection
            this._prevChildProvided = PreviousChildProvided("", -1)
            this._mediaItems.clear()
            this.notificationPlayerManager.updateCategory(this._category)
            this.ttsPlayer.ttsManager = ttsManager
            this.ttsPlayer.parentCategory = _category!!
            this.ttsPlayer.entireDatabase = dbList.entireDataBase!!
            // From API 34 (UPSIDE_DOWN_CAKE) the media playback foreground type is passed
            // explicitly; earlier versions use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(NotificationPlayerManager.NOTIFICATION_ID, notificationPlayerManager.getNotification(PlayerState.STOPPED),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                )
            } else {
                startForeground(NotificationPlayerManager.NOTIFICATION_ID, notificationPlayerManager.getNotification(PlayerState.STOPPED)
                )
            }
            notificationPlayerManager.notify(PlayerState.STOPPED)
            // The flag flips only after the foreground start and the STOPPED notification, which
            // is when the session callbacks begin to act.
            this._serviceEnabled = true

            // Persists ENABLED with the category id so PlayerServiceSettingsHelper can report
            // which category is playing.
            PlayerServiceSettingsHelper.markServiceState(
                PlayerServiceSettingsHelper.PlayServiceState.ENABLED,
                _category!!.id
            )
        }
    }

    /**
     * Uses the same release order as onDestroy, then stopSelf. The later onDestroy repeats the
     * steps, which by then find nothing left to release.
     */
    private fun stopCurrentService() {
        releaseMediaSession()
        releaseMediaBrowser()
        shutdown()
        stopSelf()
    }

    // Remembers which parent and category the cached media items were built for
    data class PreviousChildProvided(var parentId: String, var categoryId : Int) {

        fun isEqual(parentId: String, categoryId : Int): Boolean = this.parentId == parentId && this.categoryId == categoryId
    }
}
