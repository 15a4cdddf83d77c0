/*
 * Lets one OnClickListener class handle four TypeItView buttons. The index chosen at construction
 * selects the static handler: 0 check, 1 hint, 2 skip, and any other value clear. The clicked View
 * is passed on unchanged.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import android.view.View;

public final class TypeItViewClickListener implements View.OnClickListener {
    public final int index;
    public final TypeItView view;

    public TypeItViewClickListener(TypeItView typeItView, int i) {
        this.index = i;
        this.view = typeItView;
    }

    @Override
    public final void onClick(View clicked) {
        int i = this.index;
        if (i == 0) {
            TypeItView.onCheckClick(this.view, clicked);
        } else if (i == 1) {
            TypeItView.onHintClick(this.view, clicked);
        } else if (i == 2) {
            TypeItView.onSkipClick(this.view, clicked);
        } else {
            TypeItView.onClearClick(this.view, clicked);
        }
    }
}
