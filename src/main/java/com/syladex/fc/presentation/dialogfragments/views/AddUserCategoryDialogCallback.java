/*
 * Routes eight differently typed values into static handlers of AddUserCategoryDialog through a
 * single Function1 class. Each instance pairs the dialog with a final selector. invoke casts the
 * argument to the type the selected handler needs, stores the handler's result and returns it.
 */
package com.syladex.fc.presentation.dialogfragments.views;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.ExtendedActionState;
import com.syladex.fc.app.states.ExtendedVisibleState;
import com.syladex.fc.app.states.VisibleState;
import com.syladex.fc.presentation.dialogfragments.view_models.AddUserCategoryViewModel;

import kotlin.jvm.functions.Function1;

public final class AddUserCategoryDialogCallback implements Function1 {
    public final int selector;
    public final AddUserCategoryDialog dialog;

    public AddUserCategoryDialogCallback(AddUserCategoryDialog dialog, int selector) {
        this.selector = selector;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(Object some) {
        // Assigned on every branch, so the single return always has a value.
        Object res;

        // Cases 0 to 6 are explicit; every other selector reaches onDialogTypeActed.
        switch (selector) {
            case 0:
                res = AddUserCategoryDialog.onNamesInfoChanged(dialog, (AddUserCategoryViewModel.NamesInfo) some);
                break;
            case 1:
                res = AddUserCategoryDialog.onEmptyNameVisibleState(dialog, (VisibleState.Data) some);
                break;
            case 2:
                res = AddUserCategoryDialog.onDialogTypeChanged(dialog, (AddUserCategoryViewModel.DialogType) some);
                break;
            case 3:
                // The Boolean stays boxed, so a null value reaches the handler as null.
                res = AddUserCategoryDialog.onDefaultCategoryChanged(dialog, (Boolean) some);
                break;
            case 4:
                // Case 4 takes ActionState.Data, while case 5 and the default take
                // ExtendedActionState.Data, so the selector must match the state class that emits
                // the value or the cast throws.
                res = AddUserCategoryDialog.onCloseActed(dialog, (ActionState.Data) some);
                break;
            case 5:
                res = AddUserCategoryDialog.onNamesActed(dialog, (ExtendedActionState.Data) some);
                break;
            case 6:
                // This takes ExtendedVisibleState.Data, not the VisibleState.Data of case 1; the
                // two are separately imported types.
                res = AddUserCategoryDialog.onDefaultCategoryVisibleState(dialog, (ExtendedVisibleState.Data) some);
                break;
            default:
                res = AddUserCategoryDialog.onDialogTypeActed(dialog, (ExtendedActionState.Data) some);
                break;
        }
        return res;
    }
}
