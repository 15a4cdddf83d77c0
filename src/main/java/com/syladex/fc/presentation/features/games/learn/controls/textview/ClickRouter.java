/*
 * Routes a click on one of the card's sub-views to the matching ChangeTextSizeTextView handler,
 * chosen by an action id fixed at construction.
 */
package com.syladex.fc.presentation.features.games.learn.controls.textview;

import android.view.View;

public final class ClickRouter implements View.OnClickListener {

    public final int actionId;
    public final ChangeTextSizeTextView target;

    public ClickRouter(ChangeTextSizeTextView target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // Ids 0, 1 and 2 pick edit, say and forget; any other id, such as the 3 used for the inner
        // layout, goes to the card click.
        switch (actionId)
        {
            case 0:
                ChangeTextSizeTextView.dispatchEditClick(target, v);
                break;

            case 1:
                ChangeTextSizeTextView.dispatchSayClick(target, v);
                break;

            case 2:
                ChangeTextSizeTextView.dispatchForgetClick(target, v);
                break;

            default:
                ChangeTextSizeTextView.dispatchClickListener(target, v);
                break;

        }
    }
}
