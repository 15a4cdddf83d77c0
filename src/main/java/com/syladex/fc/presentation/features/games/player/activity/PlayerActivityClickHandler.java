/*
 * Routes a View click to one of four static PlayerActivity handlers, passing the stored activity
 * and the clicked view. The variant is chosen once in the constructor, so a given listener
 * instance always calls the same handler.
 */
package com.syladex.fc.presentation.features.games.player.activity;

import android.view.View;

// Shared click listener; the variant selects which PlayerActivity handler runs.
public final class PlayerActivityClickHandler implements View.OnClickListener {

    public final int variant;

    public final PlayerActivity activity;

    public PlayerActivityClickHandler(PlayerActivity playerActivity, int variant) {
        this.variant = variant;
        this.activity = playerActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                PlayerActivity.onFirstViewClick(this.activity, view);
                break;
            case 1:
                PlayerActivity.onSecondViewClick(this.activity, view);
                break;
            case 2:
                PlayerActivity.onThirdViewClick(this.activity, view);
                break;
            // Variants 0 to 2 are explicit, and 3 or any other value reaches onFourthViewClick.
            default:
                PlayerActivity.onFourthViewClick(this.activity, view);
                break;
        }
    }
}
