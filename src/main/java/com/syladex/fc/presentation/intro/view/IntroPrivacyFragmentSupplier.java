/*
 * Exposes two no-argument IntroPrivacyFragment actions as Kotlin Function0 values. Branch 0
 * returns the consent view model, and any other branch sends the privacy-answered signal and
 * returns what that call returns.
 */
package com.syladex.fc.presentation.intro.view;

import kotlin.jvm.functions.Function0;

public final class IntroPrivacyFragmentSupplier implements Function0 {
    public final int branch;
    public final IntroPrivacyFragment owner;

    public IntroPrivacyFragmentSupplier(IntroPrivacyFragment owner, int branch) {
        this.branch = branch;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.branch) {
            
            case 0:return IntroPrivacyFragment.consentViewModelOf(owner);
            
            default:return IntroPrivacyFragment.sendPrivacyAnswered(owner);
        }
    }
}
