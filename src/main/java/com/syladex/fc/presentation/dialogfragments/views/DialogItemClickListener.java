/*
 * A shared AdapterView.OnItemClickListener for list items across several screens. The owner is
 * stored as a plain Object and, depending on the selector, cast to a LanguageSelectionDialog, one
 * of three dialog builders or CategoryNavigationActivity. The click's parent, view, position and
 * id are then forwarded to that type's static handler.
 */
package com.syladex.fc.presentation.dialogfragments.views;

import android.view.View;
import android.widget.AdapterView;

import com.syladex.fc.presentation.dialogs.ListOfCategories;
import com.syladex.fc.presentation.dialogs.TopListOfCategories;
import com.syladex.fc.presentation.dialogs.TtsVoicesDialog;
import com.syladex.fc.presentation.features.category_navigation.screens.CategoryNavigationActivity;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final int selector;
    /**
     * Typed as Object so that one class can serve unrelated owners; its real type must match the
     * selector, because the cast happens only when an item is clicked.
     */
    public final Object dialogFragment;

    /**
     * Nothing checks the pairing here: a mismatch between owner and selector shows up as a
     * ClassCastException on the first item click, not at construction.
     */
    public DialogItemClickListener(Object dialogFragment, int selector) {
        this.selector = selector;
        this.dialogFragment = dialogFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 0 is language selection, 1 is ListOfCategories.Builder, 2 is TopListOfCategories.Builder
        // and 3 is TtsVoicesDialog.Builder; any other value treats the owner as
        // CategoryNavigationActivity.
        switch (selector) {
            case 0:
                LanguageSelectionDialog.onItemClicked((LanguageSelectionDialog) dialogFragment,
                        parent, view, position, id);
                break;

            case 1:
                ListOfCategories.Builder.handleListItemClick((ListOfCategories.Builder) dialogFragment,
                        parent, view, position, id);
                break;

            case 2:
                TopListOfCategories.Builder.dispatchCategoryItemClick((TopListOfCategories.Builder) dialogFragment,
                        parent, view, position, id);
                break;

            case 3:
                TtsVoicesDialog.Builder.dispatchVoiceItemClick((TtsVoicesDialog.Builder) dialogFragment,
                        parent, view, position, id);
                break;

            default:
                CategoryNavigationActivity.onItemClicked((CategoryNavigationActivity) dialogFragment,
                        parent, view, position, id);
                break;

        }
    }
}
