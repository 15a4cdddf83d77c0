/*
 * Bridges an activity to PlayerService over a media browser connection and passes session events
 * to registered listeners as reader wrappers. connectToServer builds the browser, connects it and
 * subscribes to the service root. When the connection completes, onConnected creates a controller,
 * attaches it to the activity, registers session callbacks and pushes the current playback state
 * before telling listeners they are connected. The transport methods look the controller up on the
 * activity each time and act only when the current PlayerState allows the step. disconnect reads
 * the browser field with no check, so connectToServer must have run first.
 */
package com.syladex.fc.presentation.features.games.player.activity.viewmodels

import android.app.Activity
import android.content.ComponentName
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.syladex.fc.presentation.features.games.player.enums.PlayerState
import com.syladex.fc.presentation.features.games.player.media.MediaDescriptionCompatReader
import com.syladex.fc.presentation.features.games.player.media.MediaMetadataCompatReader
import com.syladex.fc.presentation.features.games.player.media.PlaybackStateCompatReader
import com.syladex.fc.presentation.features.games.player.service.PlayerService

/**
 * Connects the activity to PlayerService through MediaBrowserCompat and forwards session events to
 * listeners. The lateinit fields are assigned only by connectToServer and onConnected, so
 * disconnect unregisters the controller callback only once onConnected has set it.
 */
class PlayerServiceConnector(private val _activity: Activity) {
    private lateinit var _mediaBrowser: MediaBrowserCompat
    private lateinit var _callback: MediaBrowserCompat.ConnectionCallback
    private lateinit var _mediaController: MediaControllerCompat
    private lateinit var _mediaControllerCallback: MediaControllerCompat.Callback
    /**
     * Plain list kept in insertion order; duplicates are kept, so a listener added twice receives
     * every event twice.
     */
    private val _listeners: MutableList<Listener> = ArrayList()


    /**
     * Pushes the session's current playback state to listeners right after connecting, so they
     * need not wait for the first change callback; the !! requires the session to already report a
     * playback state.
     */
    private fun buildTransportControls() {
        val mediaController: MediaControllerCompat = _mediaController
        val pbState: PlaybackStateCompat = mediaController.playbackState!!
        this.updatePlaybackState(pbState)
    }

    private fun createConnectionCallback(): MediaBrowserCompat.ConnectionCallback {
        return object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() {
                // The session token is only available once the browser has connected, which is why
                // the controller is created here and not in connectToServer.
                val compatToken: MediaSessionCompat.Token = _mediaBrowser.sessionToken
                _mediaController = MediaControllerCompat(_activity, compatToken)
                // Attaching the controller to the activity is what lets getState, pause, play,
                // reset and updateTtsManager find it later.
                MediaControllerCompat.setMediaController(_activity, _mediaController)

                _mediaControllerCallback = object : MediaControllerCompat.Callback() {
                    override fun onMetadataChanged(metadata: MediaMetadataCompat) {
                        this@PlayerServiceConnector.updateMetadata(metadata)
                    }

                    override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
                        this@PlayerServiceConnector.updatePlaybackState(state)
                    }
                }
                // Registering before the initial state is read means a change arriving after this
                // line still reaches listeners through the callback.
                _mediaController.registerCallback(_mediaControllerCallback)
                buildTransportControls()
                // Listeners are told last, after the initial playback state has already been
                // delivered to them.
                _listeners.forEach { listener -> listener.onConnected() }
            }

            override fun onConnectionFailed() {
                _listeners.forEach { listener -> listener.onConnectionFailed() }
            }

            override fun onConnectionSuspended() {
                _listeners.forEach { listener -> listener.onConnectionSuspended() }
            }
        }
    }

    /**
     * Wraps the metadata once and hands the same reader to every listener.
     */
    fun updateMetadata(metadata: MediaMetadataCompat) {
        val reader = MediaMetadataCompatReader(metadata)
        _listeners.forEach { listener: Listener ->
            listener.onUpdateItem(reader)
        }
    }

    fun updatePlaybackState(state: PlaybackStateCompat) {
        val reader = PlaybackStateCompatReader(state)
        _listeners.forEach { listener: Listener ->
            listener.onUpdatePlaybackState(reader)
        }
    }

    fun addListener(listener: Listener) {
        _listeners.add(listener)
    }

    fun connectToServer() {
        // Each call replaces both the callback and the browser, so a second call leaves the
        // earlier browser unreferenced by this object.
        _callback = createConnectionCallback()
        _mediaBrowser = MediaBrowserCompat(
            _activity,
            ComponentName(_activity, PlayerService::class.java),
            _callback,
            null
        )
        _mediaBrowser.connect()
        _mediaBrowser.subscribe(
            PlayerService.ROOT_ID,
            object : MediaBrowserCompat.SubscriptionCallback() {
                override fun onChildrenLoaded(
                    parentId: String,
                    children: List<MediaBrowserCompat.MediaItem>
                ) {
                    // Each child's description is wrapped in turn, so listeners receive the items
                    // in the order the service supplied them.
                    val data = children.map {
                        MediaDescriptionCompatReader(it.description)
                    }.toList()
                    _listeners.forEach { listener: Listener ->
                        listener.onItemLoaded(data)
                    }
                }

                override fun onError(parentId: String) {
                    _listeners.forEach { listener: Listener -> listener.onItemError() }
                }
            })
    }

    fun disconnect() {
        // Either field is still unset when disconnect runs before onConnected has fired, and this
        // check avoids touching an uninitialized lateinit.
        if (::_mediaController.isInitialized && ::_mediaControllerCallback.isInitialized) {
            _mediaController.unregisterCallback(_mediaControllerCallback)
        }
        _mediaBrowser.unsubscribe(PlayerService.ROOT_ID)
        _mediaBrowser.disconnect()
    }

    fun getState(): PlayerState? {
        // Returns null when no controller is attached to the activity yet or the controller
        // reports no playback state.
        val state: PlaybackStateCompat = MediaControllerCompat.getMediaController(_activity)?.playbackState ?: return null
        return PlaybackStateCompatReader(state).state
    }

    fun pause() {
        val controller = MediaControllerCompat.getMediaController(_activity) ?: return
        val state: PlaybackStateCompat = controller.playbackState
        // Only a PLAYING state is paused; any other state, such as PAUSED or STOPPED, leaves the
        // session untouched.
        if (PlaybackStateCompatReader(state).state == PlayerState.PLAYING) {
            controller.transportControls.pause()
        }
    }

    fun play() {
        val controller = MediaControllerCompat.getMediaController(_activity) ?: return
        val state: PlaybackStateCompat = controller.playbackState
        val pbStateReader = PlaybackStateCompatReader(state)
        // Play is sent only from PAUSED or STOPPED, so a call while already PLAYING does nothing.
        if (pbStateReader.state == PlayerState.PAUSED
            || pbStateReader.state == PlayerState.STOPPED)
        {
            controller.transportControls.play()
        }
    }

    fun removeListener(listener: Listener) {
        // Removes every entry equal to the listener, including duplicates left by repeated
        // addListener calls.
        _listeners.removeAll { item -> item == listener }
    }

    fun reset() {
        val controller = MediaControllerCompat.getMediaController(_activity) ?: return
        val playbackStateCompat: PlaybackStateCompat = controller.playbackState
        val state = PlaybackStateCompatReader(playbackStateCompat)
        // Stop is sent only from PLAYING or PAUSED; a STOPPED session is left alone.
        if (state.state == PlayerState.PLAYING
            || state.state == PlayerState.PAUSED)
        {
            controller.transportControls.stop()
        }
    }

    fun updateTtsManager() {
        // Unlike the other transport methods there is no null fallback here, so this expects
        // onConnected to have already attached a controller to the activity.
        val controller = MediaControllerCompat.getMediaController(_activity)
        val playbackStateCompat: PlaybackStateCompat = controller.playbackState
        val state = PlaybackStateCompatReader(playbackStateCompat)
        // Speed is reset to 1 only while not playing, so an ongoing playback keeps its current
        // speed.
        if (state.state != PlayerState.PLAYING) {
            controller.transportControls.setPlaybackSpeed(1f)
        }
    }

    /**
     * Every callback defaults to a no-op, so subclasses override only the events they need.
     */
    abstract class Listener {
        open fun onConnected() = Unit
        open fun onConnectionFailed() = Unit
        open fun onConnectionSuspended() = Unit
        open fun onUpdatePlaybackState(state: PlaybackStateCompatReader) = Unit
        open fun onItemLoaded(items: List<MediaDescriptionCompatReader>) = Unit
        open fun onItemError() = Unit
        open fun onUpdateItem(itemData: MediaMetadataCompatReader) = Unit
    }
}
