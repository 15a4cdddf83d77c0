/*
 * Adapts a GameActivity to a one-argument Kotlin function that dispatches, by the actionId fixed
 * at construction, to one of six static handlers and returns their result. The argument's runtime
 * type must match the chosen case: Boolean for ids 0 and 4, GameType for ids 1 to 3, and
 * ActionState.Data for any other id.
 */
package com.syladex.fc.presentation.features.games.learn;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.statistic.sqlite.GameType;

import kotlin.jvm.functions.Function1;

public final class GameActivityCallback implements Function1 {

    public final int actionId;
    public final GameActivity activity;

    public GameActivityCallback(GameActivity gameActivity, int i) {
        this.actionId = i;
        this.activity = gameActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean booleanValue;
        // Boolean arguments are unboxed before the call, so a null for id 0 or 4 throws
        // NullPointerException, and a mismatched type throws ClassCastException.
        switch (this.actionId) {
            case 0:
                GameActivity gameActivity = this.activity;
                booleanValue = ((Boolean) obj).booleanValue();
                return GameActivity.updateWordView(gameActivity, booleanValue);
            case 1:
                return GameActivity.activateGameMode(this.activity, (GameType) obj);
            case 2:
                return GameActivity.deactivateGameMode(this.activity, (GameType) obj);
            case 3:
                return GameActivity.notifyAllWordsLearned(this.activity, (GameType) obj);
            case 4:
                GameActivity gameActivity2 = this.activity;
                booleanValue = ((Boolean) obj).booleanValue();
                return GameActivity.showPurchaseDialogIfNeeded(gameActivity2, booleanValue);
            default:
                return GameActivity.askForNewWordSetIfActed(this.activity, (ActionState.Data) obj);
        }
    }
}
