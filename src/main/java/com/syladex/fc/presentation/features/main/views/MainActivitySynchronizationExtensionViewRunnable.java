/*
 * Packs four MainActivitySynchronizationExtensionView dialog actions into one Runnable class,
 * choosing the action by the index fixed at construction, so a single class serves each of them.
 */
package com.syladex.fc.presentation.features.main.views;

public final class MainActivitySynchronizationExtensionViewRunnable implements Runnable {
  public MainActivitySynchronizationExtensionViewRunnable(
      MainActivitySynchronizationExtensionView view, int index) {
    this.index=index;
    this.view=view;
  }

  // Selects which view action this instance runs.
  public final int index;

  /**
   * Passed to the static action method, which receives the view explicitly.
   */
  public final MainActivitySynchronizationExtensionView view;

  @java.lang.Override
  public final void run() {
    switch (index) {
    case 0:  {    com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.showDriveIsFullDialogAction(view);    return;}

    case 1:  {    com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.showGoogleDriveDisabledDialogAction(view);    return;}

    case 2:  {    com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.showDetachedFromGoogleDriveDialogAction(view);    return;}

    // Index 3 and every index not matched above run the successful-sync dialog action.
    default:  {    com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.showSuccessfulSyncDialogAction(view);    return;}

    }
  }
}
