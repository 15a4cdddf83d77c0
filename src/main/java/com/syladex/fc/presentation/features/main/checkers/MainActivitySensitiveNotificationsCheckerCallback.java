package com.syladex.fc.presentation.features.main.checkers;

import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;

// Shared dialog-result callback; the variant selects the handler and how the target is cast.
public final class MainActivitySensitiveNotificationsCheckerCallback implements kotlin.jvm.functions.Function1 {

    public final int variant;

    /**
     * The required type depends on the variant: 0 to 2 need a RunnableWithResult, and every other
     * variant needs a plain Runnable. A mismatch throws ClassCastException only when invoke runs,
     * not at construction.
     */
    public final Object target;

    public MainActivitySensitiveNotificationsCheckerCallback(Object target, int variant) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        // Every variant expects obj to be a SyladexPopupDialog.DialogResult. Variants 1 and 2
        // both concern the crash report dialog, one for its result and one for its dismissal.
        switch (this.variant) {
            case 0:
                return MainActivitySensitiveNotificationsChecker.onWrongStoredCategoriesDialogResult((MainActivitySensitiveNotificationsChecker.RunnableWithResult) this.target,
                        (SyladexPopupDialog.DialogResult) obj);
            case 1:
                return MainActivitySensitiveNotificationsChecker.onCrashReportDialogResult((MainActivitySensitiveNotificationsChecker.RunnableWithResult) this.target,
                        (SyladexPopupDialog.DialogResult) obj);
            case 2:
                return MainActivitySensitiveNotificationsChecker.onCrashReportDialogDismissed((MainActivitySensitiveNotificationsChecker.RunnableWithResult) this.target,
                        (SyladexPopupDialog.DialogResult) obj);
            default:
                return MainActivitySensitiveNotificationsChecker.onAnalyticsConsentDialogResult((Runnable) this.target, (SyladexPopupDialog.DialogResult) obj);
        }
    }
}
