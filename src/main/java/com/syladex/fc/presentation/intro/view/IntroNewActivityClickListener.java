/*
 * Forwards clicks to IntroNewActivity's navigation handlers along with the clicked view. Branch 0
 * calls onPrevClick and any other branch calls onNextClick, so each button needs an instance built
 * with its own branch.
 */
package com.syladex.fc.presentation.intro.view;

import android.view.View;

public final class IntroNewActivityClickListener implements View.OnClickListener {
    public final int branch;
    public final IntroNewActivity owner;

    public IntroNewActivityClickListener(IntroNewActivity owner, int branch) {
        this.branch = branch;
        this.owner = owner;
    }

    @Override
    public final void onClick(View arg0) {
        switch (this.branch) {
            
            case 0:
                owner.onPrevClick(arg0);
                break;
            
            default:
                owner.onNextClick(arg0);
                break;
        }
    }
}
