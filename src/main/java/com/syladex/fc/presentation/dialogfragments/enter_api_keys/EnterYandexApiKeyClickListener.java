/*
 * Routes clicks to EnterYandexApiKeyDialog's cancel, check-key or OK handlers, calling them as
 * instance methods and choosing among them by the index stored at construction.
 */
package com.syladex.fc.presentation.dialogfragments.enter_api_keys;

import android.view.View;

public final class EnterYandexApiKeyClickListener implements View.OnClickListener {
    public final int index;
    public final EnterYandexApiKeyDialog dialog;

    public EnterYandexApiKeyClickListener(EnterYandexApiKeyDialog enterYandexApiKeyDialog, int i) {
        this.index = i;
        this.dialog = enterYandexApiKeyDialog;
    }

    @Override
    public final void onClick(View view) {
        // Indices other than 0 and 1 all map to the OK handler, and the View is passed through
        // unchanged.
        switch (this.index) {
            case 0:
                this.dialog.handleCancelButtonClick(view);
                return;
            case 1:
                this.dialog.handleCheckApiKeyButtonClick(view);
                return;
            default:
                this.dialog.handleOkButtonClick(view);
                return;
        }
    }
}
