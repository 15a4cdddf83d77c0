/*
 * Lets one OnClickListener class serve four RecallItView buttons. The index fixed at construction
 * picks the static handler: 0 show answer, 1 know, 2 don't know, and any other value next. The
 * clicked View is passed through unchanged.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import android.view.View;

public final class RecallItViewClickListener implements View.OnClickListener {
    public final int index;
    public final RecallItView view;

    public RecallItViewClickListener(RecallItView recallItView, int i) {
        this.index = i;
        this.view = recallItView;
    }

    @Override
    public final void onClick(View clicked) {
        int i = this.index;
        if (i == 0) {
            RecallItView.onShowAnswerClick(this.view, clicked);
        } else if (i == 1) {
            RecallItView.onKnowClick(this.view, clicked);
        } else if (i == 2) {
            RecallItView.onDontKnowClick(this.view, clicked);
        } else {
            RecallItView.onNextClick(this.view, clicked);
        }
    }
}
