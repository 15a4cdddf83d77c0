/*
 * Turns clicks into calls on four static handlers of NeedEnterYandexApiKeyDialog (image close,
 * cancel, FAQ and enter key). The constructor index selects one handler, and the clicked View is
 * forwarded unchanged.
 */
package com.syladex.fc.presentation.dialogfragments.enter_api_keys;

import android.view.View;

public final class NeedEnterYandexApiKeyClickListener implements View.OnClickListener {
    public final int index;
    public final NeedEnterYandexApiKeyDialog dialog;

    public NeedEnterYandexApiKeyClickListener(NeedEnterYandexApiKeyDialog needEnterYandexApiKeyDialog, int i) {
        this.index = i;
        this.dialog = needEnterYandexApiKeyDialog;
    }

    @Override
    public final void onClick(View view) {
        // Index 0 reaches the image-close handler and index 1 the cancel handler; any value other
        // than 0, 1 or 2 reaches the enter-key handler.
        switch (this.index) {
            case 0:
                NeedEnterYandexApiKeyDialog.onImageCloseClick(this.dialog, view);
                return;
            case 1:
                NeedEnterYandexApiKeyDialog.onCancelClick(this.dialog, view);
                return;
            case 2:
                NeedEnterYandexApiKeyDialog.onFaqClick(this.dialog, view);
                return;
            default:
                NeedEnterYandexApiKeyDialog.onEnterKeyClick(this.dialog, view);
                return;
        }
    }
}
