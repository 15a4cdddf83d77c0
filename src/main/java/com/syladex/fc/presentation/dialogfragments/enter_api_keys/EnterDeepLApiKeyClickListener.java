/*
 * Dispatches clicks to one of three static handlers on EnterDeepLApiKeyDialog (cancel, check or
 * OK), picked by the index given at construction, and passes the clicked View along.
 */
package com.syladex.fc.presentation.dialogfragments.enter_api_keys;

import android.view.View;

public final class EnterDeepLApiKeyClickListener implements View.OnClickListener {
    public final int index;
    public final EnterDeepLApiKeyDialog dialog;

    public EnterDeepLApiKeyClickListener(EnterDeepLApiKeyDialog enterDeepLApiKeyDialog, int i) {
        this.index = i;
        this.dialog = enterDeepLApiKeyDialog;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 and 1 select cancel and check; every other value, not just 2, reaches the OK
        // handler.
        switch (this.index) {
            case 0:
                EnterDeepLApiKeyDialog.onCancelButtonClicked(this.dialog, view);
                return;
            case 1:
                EnterDeepLApiKeyDialog.onCheckButtonClicked(this.dialog, view);
                return;
            default:
                EnterDeepLApiKeyDialog.onOkButtonClicked(this.dialog, view);
                return;
        }
    }
}
