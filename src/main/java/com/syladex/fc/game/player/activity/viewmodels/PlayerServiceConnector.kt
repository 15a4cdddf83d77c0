/*
 * Bridges an Activity to PlayerService's media session through MediaBrowserCompat and passes each
 * session event on to the registered Listener objects. connectToServer builds the browser,
 * connects it and subscribes to PlayerService.ROOT_ID. When onConnected fires, a
 * MediaControllerCompat is created and attached to the activity, given a callback that forwards
 * metadata and playback changes, and the current metadata and state are pushed to listeners at
 * once. play, pause, reset and updateTtsManager look up the controller attached to the activity
 * and send a command only when the current PlayerState allows it. disconnect unwinds the
 * registration, subscription and connection, and needs connectToServer to have run first.
 */
package com.syladex.fc.game.player.activity.viewmodels

import android.app.Activity
import android.content.ComponentName
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.syladex.fc.game.player.enums.PlayerState
import com.syladex.fc.game.player.media.MediaDescriptionCompatReader
import com.syladex.fc.game.player.media.MediaMetadataCompatReader
import com.syladex.fc.game.player.media.PlaybackStateCompatReader
import com.syladex.fc.game.player.service.PlayerService

class PlayerServiceConnector(private val _activity: Activity) {
    private var _listeners: MutableList<Listener> = mutableListOf()
    /**
     * These four are set only by connectToServer and onConnected, so disconnect() checks that
     * the controller and its callback are initialized before unregistering.
     */
    private lateinit var _mediaBrowser: MediaBrowserCompat
    private lateinit var _mediaController: MediaControllerCompat
    private lateinit var _mediaControllerCallback: MediaControllerCompat.Callback
    private lateinit var _callback: MediaBrowserCompat.ConnectionCallback

    /**
     * Pushes the controller's current metadata and playback state to listeners as soon as the
     * connection is up, so they do not wait for the first change event; the !! throws if the
     * session has not set either value yet.
     */
    private fun buildTransportControls() {
        val mediaMetadata = _mediaController.metadata
        val pbState = _mediaController.playbackState

        updateMetadata(mediaMetadata!!)
        updatePlaybackState(pbState!!)
    }

    private fun createConnectionCallback(): MediaBrowserCompat.ConnectionCallback {
        return object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() {
                val mediaSessionToken = _mediaBrowser.sessionToken
                _mediaController = MediaControllerCompat(
                    _activity,
                    mediaSessionToken)
                // Attaching the controller to the activity is what lets getState, play, pause,
                // reset and updateTtsManager find it later through getMediaController.
                MediaControllerCompat.setMediaController(_activity, _mediaController)
                _mediaControllerCallback = object : MediaControllerCompat.Callback() {
                    override fun onMetadataChanged(metadata: MediaMetadataCompat) {
                        super.onMetadataChanged(metadata)
                        updateMetadata(metadata)
                    }

                    override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
                        super.onPlaybackStateChanged(state)
                        updatePlaybackState(state)
                    }
                }
                _mediaController.registerCallback(_mediaControllerCallback)
                // The change callback is registered before the initial snapshot is pushed, so
                // later updates go through the callback.
                buildTransportControls()

                // Listeners get onConnected only after they have already received the initial item
                // and playback state.
                _listeners.forEach {
                    it.onConnected()
                }
            }

            override fun onConnectionFailed() {
                _listeners.forEach {
                    it.onConnectionFailed()
                }
            }

            override fun onConnectionSuspended() {
                _listeners.forEach {
                    it.onConnectionSuspended()
                }
            }
        }
    }

    /**
     * Wraps the raw metadata in a reader once and hands that same instance to every listener.
     */
    internal fun updateMetadata(it: MediaMetadataCompat) {
        val item = MediaMetadataCompatReader(it)
        _listeners.forEach {
            it.onUpdateItem(item)
        }
    }

    internal fun updatePlaybackState(it: PlaybackStateCompat) {
        val item = PlaybackStateCompatReader(it)
        _listeners.forEach {
            it.onUpdatePlaybackState(item)
        }
    }

    fun addListener(listener: Listener) {
        _listeners.add(listener)
    }

    fun connectToServer() {
        _callback = createConnectionCallback()
        _mediaBrowser = MediaBrowserCompat(
            _activity,
            ComponentName(_activity, PlayerService::class.java),
            _callback,
            null
        )

        _mediaBrowser.connect()
        val subscriptionCallback = object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(
                parentId: String,
                children: List<MediaBrowserCompat.MediaItem>
            ) {
                super.onChildrenLoaded(parentId, children)
                // Each child's description is wrapped in a reader, and the whole list goes to each
                // listener in a single onItemLoaded call.
                val items = children.asSequence().map {
                    MediaDescriptionCompatReader(it.description)
                }.toList()
                _listeners.forEach {
                    it.onItemLoaded(items)
                }

            }

            override fun onError(parentId: String) {
                super.onError(parentId)
                _listeners.forEach {
                    it.onItemError()
                }
            }
        }
        _mediaBrowser.subscribe(PlayerService.ROOT_ID, subscriptionCallback)
    }

    /**
     * The controller callback is unregistered only if onConnected has run, but _mediaBrowser must
     * exist, so calling this before connectToServer throws UninitializedPropertyAccessException.
     */
    fun disconnect() {
        if (::_mediaController.isInitialized && ::_mediaControllerCallback.isInitialized) {
            _mediaController.unregisterCallback(_mediaControllerCallback)
        }
        _mediaBrowser.unsubscribe(PlayerService.ROOT_ID)
        _mediaBrowser.disconnect()
    }
    /**
     * Reads the state through the controller that onConnected attached to the activity, so it
     * depends on a completed connection.
     */
    fun getState(): PlayerState {
        val mediaController = MediaControllerCompat.getMediaController(_activity)
        return PlaybackStateCompatReader(mediaController.playbackState).state
    }
    /**
     * Returns without doing anything when no controller is attached yet, and sends pause only
     * while PLAYING, so repeated calls have no further effect.
     */
    fun pause(){
        val controller = MediaControllerCompat.getMediaController(_activity) ?: return
        if (PlaybackStateCompatReader(controller.playbackState).state == PlayerState.PLAYING) {
            controller.transportControls.pause()
        }
    }
    /**
     * Sends play only from PAUSED or STOPPED; in PLAYING or any other state the call does nothing.
     */
    fun play(){
        val controller = MediaControllerCompat.getMediaController(_activity)
        PlaybackStateCompatReader(controller.playbackState).run {
            if (state == PlayerState.PAUSED || state == PlayerState.STOPPED) {
                controller.transportControls.play()
            }
        }

    }
    /**
     * removeAll drops every entry equal to listener, so a listener that was added twice is removed
     * completely.
     */
    fun removeListener(listener: Listener) {
        _listeners.removeAll {
            it == listener
        }
    }

    /**
     * Sends stop only while PLAYING or PAUSED; a stopped or idle player is left alone.
     */
    fun reset(){
        val controller = MediaControllerCompat.getMediaController(_activity)
        PlaybackStateCompatReader(controller.playbackState).run {
            if (state == PlayerState.PLAYING || state == PlayerState.PAUSED) {
                controller.transportControls.stop()
            }
        }
    }
    /**
     * Sets the playback speed back to 1 only when the player is not PLAYING; during playback the
     * call does nothing.
     */
    fun updateTtsManager(){
        val controller = MediaControllerCompat.getMediaController(_activity)
        PlaybackStateCompatReader(controller.playbackState).run {
            if (state != PlayerState.PLAYING) {
                controller.transportControls.setPlaybackSpeed(1f)
            }
        }
    }

    /**
     * Every callback has an empty default body, so a subclass overrides only the events it cares
     * about.
     */
    abstract class Listener {
        open fun onConnectionFailed(){}
        open fun onConnected(){}
        open fun onConnectionSuspended() {}
        open fun onItemError() {}
        open fun onItemLoaded(items: List<MediaDescriptionCompatReader>) {}
        open fun onUpdateItem(itemData: MediaMetadataCompatReader) {}
        open fun onUpdatePlaybackState(state: PlaybackStateCompatReader)  {}
    }
}
