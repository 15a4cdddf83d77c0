/*
 * Routes a dialog cancel event to one of three dialog classes, chosen by the integer given at
 * construction, by casting the stored target to that class and handing it the cancelled dialog.
 */
package com.syladex.fc.presentation.dialogs;

import android.content.DialogInterface;

import com.syladex.fc.presentation.dialogs.privacy.AnalyticsConsentDialog;
import com.syladex.fc.presentation.dialogs.privacy.CrashReportDialog;

public final class DialogCancelDispatcher implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public DialogCancelDispatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // Kind 0 needs a TtsVoicesDialog.Builder target and kind 1 an AnalyticsConsentDialog; any
        // other value goes to CrashReportDialog, so a target of the wrong class fails with
        // ClassCastException.
        switch (this.kind) {
            case 0:
                TtsVoicesDialog.Builder.dispatchDialogCancel((TtsVoicesDialog.Builder) this.target, dialogInterface);
                return;
            case 1:
                AnalyticsConsentDialog.dispatchDialogCancel((AnalyticsConsentDialog) this.target, dialogInterface);
                return;
            default:
                CrashReportDialog.dispatchDialogCancel((CrashReportDialog) this.target, dialogInterface);
                return;
        }
    }
}
