/*
 * One click listener class for five buttons of a language-direction screen. Each instance keeps an
 * index and the activity, and onClick passes the clicked view to the static handler that index
 * picks.
 */
package com.syladex.fc.presentation.core.screens;

import android.view.View;

public final class LangDirectionClickDispatcher implements View.OnClickListener {
    /**
     * Indices 0 to 3 map to the enter-words, add-category, add-word and enter-categories handlers;
     * any value outside that range, not just 4, acts as a sort click.
     */
    public final int caseIndex;
    public final AbstractLangDirectionActivity activity;

    @Override
    public final void onClick(View view) {
        int i = this.caseIndex;
        AbstractLangDirectionActivity abstractLangDirectionActivity = this.activity;
        switch (i) {
            case 0:
                AbstractLangDirectionActivity.onEnterWordsClick(abstractLangDirectionActivity, view);
                return;
            case 1:
                AbstractLangDirectionActivity.onAddCategoryClick(abstractLangDirectionActivity, view);
                return;
            case 2:
                AbstractLangDirectionActivity.onAddWordClick(abstractLangDirectionActivity, view);
                return;
            case 3:
                AbstractLangDirectionActivity.onEnterCategoriesClick(abstractLangDirectionActivity, view);
                return;
            default:
                AbstractLangDirectionActivity.onSortButtonClick(abstractLangDirectionActivity, view);
                return;
        }
    }

    public LangDirectionClickDispatcher(AbstractLangDirectionActivity abstractLangDirectionActivity, int i) {
        this.caseIndex = i;
        this.activity = abstractLangDirectionActivity;
    }
}
