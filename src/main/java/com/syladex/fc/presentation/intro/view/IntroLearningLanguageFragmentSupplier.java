/*
 * Wraps two no-argument IntroLearningLanguageFragment methods as Kotlin Function0 values. Branch 0
 * runs the language selection display, and any other branch returns what provideViewModel gives.
 */
package com.syladex.fc.presentation.intro.view;

import kotlin.jvm.functions.Function0;

public final class IntroLearningLanguageFragmentSupplier implements Function0 {
    public final int branch;
    public final IntroLearningLanguageFragment owner;

    public IntroLearningLanguageFragmentSupplier(IntroLearningLanguageFragment owner, int branch) {
        this.branch = branch;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.branch) {
            
            // The branch numbering is the reverse of IntroNativeLanguageFragmentSupplier, where
            // branch 0 provides the view model.
            case 0:return IntroLearningLanguageFragment.runShowLanguageSelection(owner);
            
            default:return IntroLearningLanguageFragment.provideViewModel(owner);
        }
    }
}
