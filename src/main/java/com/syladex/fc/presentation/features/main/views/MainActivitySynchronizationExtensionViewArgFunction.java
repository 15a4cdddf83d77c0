/*
 * Turns seventeen static callbacks of MainActivitySynchronizationExtensionView into Kotlin
 * one-argument functions selected by index. Indices 0 to 2 handle popup dialog results, index 3
 * takes extended action state data, and the rest take visibility state data, each cast from the
 * untyped argument before the call. The function returns whatever the chosen callback returns, and
 * the bound view is passed first to every callback.
 */
package com.syladex.fc.presentation.features.main.views;

public final class MainActivitySynchronizationExtensionViewArgFunction implements kotlin.jvm.functions.Function1 {
  public MainActivitySynchronizationExtensionViewArgFunction(
      MainActivitySynchronizationExtensionView view, int index) {
    this.index=index;
    this.view=view;
  }

  // Selects which view callback this instance forwards to.
  public final int index;

  /**
   * Supplied as the first argument to each static callback; the function keeps this reference for
   * as long as it is itself reachable.
   */
  public final MainActivitySynchronizationExtensionView view;

  @java.lang.Override
  public final Object invoke(@androidx.annotation.Nullable
  java.lang.Object value) {
    // Each branch casts the argument to the type its callback declares, so pairing an index with a
    // source of another type fails with ClassCastException at call time; for example, index 3
    // expects ExtendedActionState.Data and rejects a VisibleState.Data.
    switch (index) {
    // Indices 0 and 1 take the same DialogResult type and differ only in routing to the accepted
    // or declined recovery handler, so swapping them inverts the user's choice without any error.
    case 0:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.onRecoveryAccepted(view,(com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog.DialogResult)value);}

    case 1:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.onRecoveryDeclined(view,(com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog.DialogResult)value);}

    case 2:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.onSuccessDialogResult(view,(com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog.DialogResult)value);}

    case 3:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.onSyncStatusChanged(view,(com.syladex.fc.app.states.ExtendedActionState.Data)value);}

    // From index 4 on, every branch expects VisibleState.Data, so mixing up these indices still
    // casts without error but calls the wrong state handler.
    case 4:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.onBackupFailedStateChanged(view,(com.syladex.fc.app.states.VisibleState.Data)value);}

    case 5:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.onAccountDisconnectedStateChanged(view,(com.syladex.fc.app.states.VisibleState.Data)value);}

    case 6:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.onRecoveryDialogStateChanged(view,(com.syladex.fc.app.states.VisibleState.Data)value);}

    case 7:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.onSuccessfulSyncStateChanged(view,(com.syladex.fc.app.states.VisibleState.Data)value);}

    case 8:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.onRestoringStateChanged(view,(com.syladex.fc.app.states.VisibleState.Data)value);}

    case 9:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.onGoogleDriveDisabledStateChanged(view,(com.syladex.fc.app.states.VisibleState.Data)value);}

    case 10:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.onWelcomeStateChanged(view,(com.syladex.fc.app.states.VisibleState.Data)value);}

    case 11:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.onDriveIsFullStateChanged(view,(com.syladex.fc.app.states.VisibleState.Data)value);}

    case 12:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.onDetachedFromDriveStateChanged(view,(com.syladex.fc.app.states.VisibleState.Data)value);}

    case 13:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.onNotSuccessSyncStateChanged(view,(com.syladex.fc.app.states.VisibleState.Data)value);}

    case 14:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.onNoInternetStateChanged(view,(com.syladex.fc.app.states.VisibleState.Data)value);}

    case 15:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.onSyncWasDoneStateChanged(view,(com.syladex.fc.app.states.VisibleState.Data)value);}

    // Index 16 and any unlisted index, including negative ones, reach the backup-done handler.
    default:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionView.onBackupDoneStateChanged(view,(com.syladex.fc.app.states.VisibleState.Data)value);}

    }
  }
}
