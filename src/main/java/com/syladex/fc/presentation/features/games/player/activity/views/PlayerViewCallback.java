/*
 * Connects five kinds of observed value to the matching static PlayerView handlers: an inset size,
 * records info, two action-state data objects and a flag. The variant, set once in the
 * constructor, decides both the handler and the cast applied to the argument. invoke returns the
 * handler's result.
 */
package com.syladex.fc.presentation.features.games.player.activity.views;

import com.syladex.fc.app.states.ExtendedActionState;
import com.syladex.fc.data.models.PlayerModel;

// Shared one-argument callback; the variant selects which PlayerView handler runs.
public final class PlayerViewCallback implements kotlin.jvm.functions.Function1 {

    public final int variant;

    public final PlayerView view;

    public PlayerViewCallback(PlayerView playerView, int variant) {
        this.variant = variant;
        this.view = playerView;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                {
                    int intValue = (Integer) obj;
                    return PlayerView.onInsetsApplied(this.view, intValue);
                }
            case 1:
                return PlayerView.onRecordsInfoChanged(this.view, (PlayerModel.RecordsInfo) obj);
            // Variants 2 and 3 take the same ExtendedActionState.Data type. Building the callback
            // with the wrong one of the two would not fail a cast; it would update the other
            // action state.
            case 2:
                return PlayerView.onFirstActionStateChanged(this.view, (ExtendedActionState.Data) obj);
            case 3:
                return PlayerView.onSecondActionStateChanged(this.view, (ExtendedActionState.Data) obj);
            default:
                {
                    boolean booleanValue = (Boolean) obj;
                    return PlayerView.onFlagChanged(this.view, booleanValue);
                }
        }
    }
}
