/*
 * Wraps two no-argument IntroNativeLanguageFragment methods as Kotlin Function0 values. Branch 0
 * returns what provideViewModel gives, and any other branch runs the language selection display.
 */
package com.syladex.fc.presentation.intro.view;

import kotlin.jvm.functions.Function0;

public final class IntroNativeLanguageFragmentSupplier implements Function0 {
    public final int branch;
    public final IntroNativeLanguageFragment owner;

    public IntroNativeLanguageFragmentSupplier(IntroNativeLanguageFragment owner, int branch) {
        this.branch = branch;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.branch) {
            
            // The branch numbering is the reverse of IntroLearningLanguageFragmentSupplier, where
            // branch 0 runs the language selection.
            case 0:return IntroNativeLanguageFragment.provideViewModel(owner);
            
            default:return IntroNativeLanguageFragment.runShowLanguageSelection(owner);
        }
    }
}
