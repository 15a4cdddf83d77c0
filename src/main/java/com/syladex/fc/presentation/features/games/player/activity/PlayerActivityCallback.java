/*
 * Adapts one Kotlin Function1 type to eight static PlayerActivity handlers, covering dialog
 * results and boolean, string, integer and list updates. The constructor fixes the variant and the
 * activity. invoke then casts or unboxes its argument to the type the chosen handler takes, and
 * returns that handler's result unchanged.
 */
package com.syladex.fc.presentation.features.games.player.activity;

import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;

import java.util.List;

// Shared one-argument callback; the variant selects which PlayerActivity handler runs.
public final class PlayerActivityCallback implements kotlin.jvm.functions.Function1 {

    /**
     * Fixed at construction. Values 0 to 6 pick a specific handler, and any other value, negatives
     * included, falls to the default branch, which calls onThirdStateChanged.
     */
    public final int variant;

    public final PlayerActivity activity;

    public PlayerActivityCallback(PlayerActivity playerActivity, int variant) {
        this.variant = variant;
        this.activity = playerActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                return PlayerActivity.onPopupDialogResult(this.activity, (SyladexPopupDialog.DialogResult) obj);
            case 1:
                {
                    // Unboxing throws NullPointerException on a null argument and
                    // ClassCastException on anything that is not a Boolean; the Integer cases
                    // below behave the same way.
                    boolean booleanValue = (Boolean) obj;
                    return PlayerActivity.onFirstStateChanged(this.activity, booleanValue);
                }
            case 2:
                return PlayerActivity.onTextValueChanged(this.activity, (String) obj);
            case 3:
                {
                    int intValue = (Integer) obj;
                    return PlayerActivity.onFirstNumberChanged(this.activity, intValue);
                }
            case 4:
                {
                    int intValue = (Integer) obj;
                    return PlayerActivity.onSecondNumberChanged(this.activity, intValue);
                }
            case 5:
                {
                    boolean booleanValue = (Boolean) obj;
                    return PlayerActivity.onSecondStateChanged(this.activity, booleanValue);
                }
            case 6:
                return PlayerActivity.onListChanged(this.activity, (List) obj);
            default:
                {
                    boolean booleanValue = (Boolean) obj;
                    return PlayerActivity.onThirdStateChanged(this.activity, booleanValue);
                }
        }
    }
}
