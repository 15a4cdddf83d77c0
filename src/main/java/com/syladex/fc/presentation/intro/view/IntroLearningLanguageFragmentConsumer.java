/*
 * Lets IntroLearningLanguageFragment pass its two one-argument handlers as Kotlin functions from
 * one class. Branch 0 applies a chosen LanguageOption and every other branch handles ActionState
 * data. The argument is cast to the matching type, and the handler's return value is passed back.
 */
package com.syladex.fc.presentation.intro.view;

import com.syladex.fc.app.states.ActionState;

import grammar.LanguageOption;
import kotlin.jvm.functions.Function1;

public final class IntroLearningLanguageFragmentConsumer implements Function1 {
    public final int branch;
    public final IntroLearningLanguageFragment owner;

    public IntroLearningLanguageFragmentConsumer(IntroLearningLanguageFragment owner, int branch) {
        this.branch = branch;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object arg0) {
        switch (this.branch) {
            
            case 0:return IntroLearningLanguageFragment.applyLanguageType(owner, ((LanguageOption) arg0));
            
            default:return IntroLearningLanguageFragment.handleActionData(owner, ((ActionState.Data) arg0));
        }
    }
}
