/*
 * Turns clicks into calls on four static handlers of NeedEnterDeepLApiKeyDialog (close image,
 * close, FAQ and enter key). The constructor index selects one handler, and the clicked View is
 * forwarded unchanged.
 */
package com.syladex.fc.presentation.dialogfragments.enter_api_keys;

import android.view.View;

public final class NeedEnterDeepLApiKeyClickListener implements View.OnClickListener {
    public final int index;
    public final NeedEnterDeepLApiKeyDialog dialog;

    public NeedEnterDeepLApiKeyClickListener(NeedEnterDeepLApiKeyDialog needEnterDeepLApiKeyDialog, int i) {
        this.index = i;
        this.dialog = needEnterDeepLApiKeyDialog;
    }

    @Override
    public final void onClick(View view) {
        // Index 0 and index 1 reach two separate close handlers; any index above 2 or below 0
        // reaches the enter-key handler.
        switch (this.index) {
            case 0:
                NeedEnterDeepLApiKeyDialog.onCloseImageClick(this.dialog, view);
                return;
            case 1:
                NeedEnterDeepLApiKeyDialog.onCloseClick(this.dialog, view);
                return;
            case 2:
                NeedEnterDeepLApiKeyDialog.onFaqClick(this.dialog, view);
                return;
            default:
                NeedEnterDeepLApiKeyDialog.onEnterKeyClick(this.dialog, view);
                return;
        }
    }
}
