/*
 * Produces one of two PlayerView data objects each time invoke is called. Variant 0 builds the
 * message data and any other variant builds the player data, both from the stored view.
 */
package com.syladex.fc.presentation.features.games.player.activity.views;

// Shared supplier; the variant selects which PlayerView factory runs.
public final class PlayerViewSupplier implements kotlin.jvm.functions.Function0 {

    public final int variant;

    public final PlayerView view;

    public PlayerViewSupplier(PlayerView playerView, int variant) {
        this.variant = variant;
        this.view = playerView;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return PlayerView.buildMessageViewData(this.view);
            default:
                return PlayerView.buildPlayerViewData(this.view);
        }
    }
}
