/*
 * Supplies one of eight BaseActivity values as a Kotlin Function0, so the value is computed only
 * when invoke runs. The static provider it calls is picked by the index given at construction.
 */
package com.syladex.fc.presentation.core.screens;

import kotlin.jvm.functions.Function0;

public final class BaseActivityValueProvider implements Function0 {
    /**
     * Indices 0 to 6 select the first to seventh provider; 7 and any other value, including
     * negatives, fall to the eighth.
     */
    public final int caseIndex;
    public final BaseActivity activity;

    @Override
    public final Object invoke() {
        int i = this.caseIndex;
        BaseActivity baseActivity = this.activity;
        switch (i) {
            case 0:
                return BaseActivity.provideFirstScopeValue(baseActivity);
            case 1:
                return BaseActivity.provideSecondScopeValue(baseActivity);
            case 2:
                return BaseActivity.provideThirdScopeValue(baseActivity);
            case 3:
                return BaseActivity.provideFourthScopeValue(baseActivity);
            case 4:
                return BaseActivity.provideFifthScopeValue(baseActivity);
            case 5:
                return BaseActivity.provideSixthScopeValue(baseActivity);
            case 6:
                return BaseActivity.provideSeventhScopeValue(baseActivity);
            default:
                return BaseActivity.provideEighthScopeValue(baseActivity);
        }
    }

    public BaseActivityValueProvider(BaseActivity baseActivity, int i) {
        this.caseIndex = i;
        this.activity = baseActivity;
    }
}
