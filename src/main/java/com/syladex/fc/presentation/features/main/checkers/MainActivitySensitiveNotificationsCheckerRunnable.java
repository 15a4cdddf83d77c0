/*
 * Packs twelve deferred actions of MainActivitySensitiveNotificationsChecker into one Runnable
 * type, chosen by the variant passed with the target. Variants 0 to 10 cast the target to
 * MainActivitySensitiveNotificationsChecker and call a show, mark or backup-path step. The default
 * branch instead treats the target as a plain Runnable and calls runFinished with it. Because the
 * constructor takes the target as Object, whether the target type matches the variant is only
 * checked when run executes.
 */
package com.syladex.fc.presentation.features.main.checkers;

// Shared runnable; the variant selects the action and how the target is cast.
public final class MainActivitySensitiveNotificationsCheckerRunnable implements Runnable {

    public final int variant;

    /**
     * Must be a MainActivitySensitiveNotificationsChecker for variants 0 to 10 and a Runnable for
     * any other variant. A mismatch throws ClassCastException inside run, not at construction.
     */
    public final Object target;

    public MainActivitySensitiveNotificationsCheckerRunnable(Object target, int variant) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final void run() {
        // Show and mark steps come in pairs for the app-icon dialog and the TTS warning dialog (0
        // and 1, 4 and 5). Variants 7, 8 and 10 cover the backup path check.
        switch (this.variant) {
            case 0:
                MainActivitySensitiveNotificationsChecker$registerAppIconChanged022025Checking$1.showAppIconChangedDialog((MainActivitySensitiveNotificationsChecker) this.target);
                break;
            case 1:
                MainActivitySensitiveNotificationsChecker$registerAppIconChanged022025Checking$1.markAppIconChangedDisplayed((MainActivitySensitiveNotificationsChecker) this.target);
                break;
            case 2:
                MainActivitySensitiveNotificationsChecker$registerPrivacyDialog$1.showAnalyticsConsentDialog((MainActivitySensitiveNotificationsChecker) this.target);
                break;
            case 3:
                MainActivitySensitiveNotificationsChecker$registerPrivacyDialog$1.showCrashReportDialog((MainActivitySensitiveNotificationsChecker) this.target);
                break;
            case 4:
                MainActivitySensitiveNotificationsChecker$registerSamsungTtsChecking$1.showSamsungTtsWarningDialog((MainActivitySensitiveNotificationsChecker) this.target);
                break;
            case 5:
                MainActivitySensitiveNotificationsChecker$registerSamsungTtsChecking$1.markSamsungTtsWarningDisplayed((MainActivitySensitiveNotificationsChecker) this.target);
                break;
            case 6:
                MainActivitySensitiveNotificationsChecker$registerWrongStoredCategoriesChecking$1.showWrongStoredCategoriesDialog((MainActivitySensitiveNotificationsChecker) this.target);
                break;
            case 7:
                MainActivitySensitiveNotificationsChecker.runBackUpPathCheck((MainActivitySensitiveNotificationsChecker) this.target);
                break;
            case 8:
                MainActivitySensitiveNotificationsChecker.clearBackUpPathNotDone((MainActivitySensitiveNotificationsChecker) this.target);
                break;
            case 9:
                MainActivitySensitiveNotificationsChecker.removeNotificationAfterPrivacyDialog((MainActivitySensitiveNotificationsChecker) this.target);
                break;
            case 10:
                MainActivitySensitiveNotificationsChecker.showBackUpPathNotSelectedToast((MainActivitySensitiveNotificationsChecker) this.target);
                break;
            // Every value outside 0 to 10, negatives included, lands here and needs a Runnable
            // target.
            default:
                MainActivitySensitiveNotificationsChecker.runFinished((Runnable) this.target);
                break;
        }
    }
}
