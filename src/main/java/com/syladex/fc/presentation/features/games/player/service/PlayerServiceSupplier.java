/*
 * Creates one of two PlayerService dependencies when invoked. Variant 0 yields the notification
 * player manager and any other variant yields the TTS player, each from the stored service. Each
 * invoke calls the factory method again.
 */
package com.syladex.fc.presentation.features.games.player.service;

// Shared supplier; the variant selects which PlayerService factory runs.
public final class PlayerServiceSupplier implements kotlin.jvm.functions.Function0 {

    public final int variant;

    public final PlayerService service;

    public PlayerServiceSupplier(PlayerService playerService, int variant) {
        this.variant = variant;
        this.service = playerService;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return PlayerService.createNotificationPlayerManager(this.service);
            default:
                return PlayerService.createTtsPlayer(this.service);
        }
    }
}
