/*
 * Passes a language change from a LanguageNavigationView component to the activity. Index 0
 * selects the handler for the full language view and any other index the short one, so two
 * instances can serve two views.
 */
package com.syladex.fc.presentation.core.screens;

import com.syladex.fc.presentation.controls.interfaces.LanguageChangeListener;
import com.syladex.fc.presentation.controls.views.LanguageNavigationView;

public final class LanguageChangeDispatcher implements LanguageChangeListener {
    public final int caseIndex;
    public final AbstractLangDirectionActivity activity;

    /**
     * The component is passed through unchanged to the chosen handler.
     */
    @Override
    public final void onLangChanged(LanguageNavigationView.Component component) {
        int i = this.caseIndex;
        AbstractLangDirectionActivity abstractLangDirectionActivity = this.activity;
        switch (i) {
            case 0:
                AbstractLangDirectionActivity.onLangsViewChanged(abstractLangDirectionActivity, component);
                return;
            default:
                AbstractLangDirectionActivity.onShortLangsViewChanged(abstractLangDirectionActivity, component);
                return;
        }
    }

    public LanguageChangeDispatcher(AbstractLangDirectionActivity abstractLangDirectionActivity, int i) {
        this.caseIndex = i;
        this.activity = abstractLangDirectionActivity;
    }
}
