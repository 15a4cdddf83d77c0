/*
 * Supplies IntroNewActivity's view model for branch 0 and its pager adapter for any other branch.
 * Each value comes from a static helper on the activity and is returned as a plain Object.
 */
package com.syladex.fc.presentation.intro.view;

import kotlin.jvm.functions.Function0;

public final class IntroNewActivitySupplier implements Function0 {
    public final int branch;
    public final IntroNewActivity owner;

    public IntroNewActivitySupplier(IntroNewActivity owner, int branch) {
        this.branch = branch;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.branch) {
            
            case 0:return IntroNewActivity.viewModelOf(owner);
            
            default:return IntroNewActivity.pagerAdapterOf(owner);
        }
    }
}
