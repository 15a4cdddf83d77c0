/*
 * Provides fourteen MainActivitySynchronizationExtensionView actions, which by their names show or
 * dismiss toasts and dialogs, as Kotlin no-argument functions. The constructor fixes the view and
 * an index; invoke switches on the index, calls the matching static run method with the view, and
 * returns its result.
 */
package com.syladex.fc.presentation.features.main.views;

public final class MainActivitySynchronizationExtensionViewSupplier implements kotlin.jvm.functions.Function0 {
  public MainActivitySynchronizationExtensionViewSupplier(
      MainActivitySynchronizationExtensionView view, int index) {
    this.index=index;
    this.view=view;
  }

  // Selects which view action this instance forwards to.
  public final int index;

  /**
   * Shared by all branches as the sole argument of the static run methods.
   */
  public final MainActivitySynchronizationExtensionView view;

  @java.lang.Override
  public final Object invoke() {
    // No argument is involved, so unlike the one-argument variants this switch has no casts and
    // cannot fail on type; a wrong index simply runs a different action.
    switch (index) {
    // Toast actions (0, 3, 9, 10, 13) and dialog actions are interleaved by index, so check each
    // index against this table rather than inferring it from its neighbours.
    case 0:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.runShowToastBackupWasDone(view);}

    case 1:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.runShowRestoringProgressDialog(view);}

    case 2:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.runDismissRestoringProgressDialog(view);}

    case 3:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.runShowBackupFailedToast(view);}

    case 4:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.runShowRecoveryDialog(view);}

    case 5:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.runShowDriveIsFullDialog(view);}

    case 6:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.runShowWelcomeDialog(view);}

    case 7:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.runShowSuccessfulSyncDialog(view);}

    case 8:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.runShowNotSuccessSyncDialog(view);}

    case 9:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.runShowNoInternetToast(view);}

    case 10:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.runShowAccountDisconnectedToast(view);}

    case 11:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.runShowDetachedFromDriveDialog(view);}

    case 12:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.runShowGoogleDriveDisabledDialog(view);}

    // Index 13 and any other unlisted index show the sync-was-done toast.
    default:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.runShowSyncWasDoneToast(view);}

    }
  }
}
