/*
 * Adapts a GameActivity to a no-argument Kotlin function: actionId 0 calls the static close
 * handler, any other id asks for a new word set, and the handler's result is returned.
 */
package com.syladex.fc.presentation.features.games.learn;

import kotlin.jvm.functions.Function0;

public final class GameActivitySupplier implements Function0 {

    public final int actionId;
    public final GameActivity activity;

    public GameActivitySupplier(GameActivity gameActivity, int i) {
        this.actionId = i;
        this.activity = gameActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.actionId) {
            case 0:
                return GameActivity.closeActivity(this.activity);
            default:
                return GameActivity.askForNewWordSetSignal(this.activity);
        }
    }
}
