package com.syladex.fc.game.player.service

/**
 * Private top-level constant, so only this file can use it.
 */
private const val WAKE_LOCK_TAG = "PlayerWakeLock"
