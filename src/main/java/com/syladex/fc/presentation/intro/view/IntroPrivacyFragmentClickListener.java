/*
 * Sends clicks on the privacy intro screen to three static handlers on IntroPrivacyFragment,
 * chosen by the branch fixed at construction. Branch 0 goes to the privacy policy, 1 to declining,
 * and anything else to allowing; the clicked view is passed along unchanged.
 */
package com.syladex.fc.presentation.intro.view;

import android.view.View;

public final class IntroPrivacyFragmentClickListener implements View.OnClickListener {
    public final int branch;
    public final IntroPrivacyFragment owner;

    public IntroPrivacyFragmentClickListener(IntroPrivacyFragment owner, int branch) {
        this.branch = branch;
        this.owner = owner;
    }

    @Override
    public final void onClick(View arg0) {
        switch (this.branch) {
            
            case 0:
                IntroPrivacyFragment.onPrivacyPolicyClick(owner, arg0);
                break;
            
            case 1:
                IntroPrivacyFragment.onNoThanksClick(owner, arg0);
                break;
            
            default:
                IntroPrivacyFragment.onAllowClick(owner, arg0);
                break;
        }
    }
}
