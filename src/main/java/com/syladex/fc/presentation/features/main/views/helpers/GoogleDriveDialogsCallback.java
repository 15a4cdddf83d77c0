/*
 * Exposes the button handlers of four Google Drive dialogs as Kotlin one-argument functions, one
 * handler per index. Each instance keeps an OnSuccessListener and an index; invoke casts the
 * argument to the dialog result or android.app.Dialog that the chosen handler expects and forwards
 * it with the listener, returning the handler's result. Indices 0, 2 and 6 reach continue
 * handlers, 1, 3 and 7 reach cancel handlers, and 4 and 5 are close and explore for the premium
 * dialog.
 */
package com.syladex.fc.presentation.features.main.views.helpers;

import kotlin.jvm.functions.Function1;

import com.google.android.gms.tasks.OnSuccessListener;

public final class GoogleDriveDialogsCallback implements Function1 {
  public GoogleDriveDialogsCallback(OnSuccessListener listener, int index) {
    this.index=index;
    this.listener=listener;
  }

  // Selects which dialog button handler this instance forwards to.
  public final int index;

  /**
   * Forwarded to every handler as its first argument, which is the only way the static handlers
   * reach it.
   */
  public final OnSuccessListener listener;

  @java.lang.Override
  public final Object invoke(@androidx.annotation.Nullable
  java.lang.Object value) {
    switch (index) {
    case 0:  {    return com.syladex.fc.presentation.features.main.views.helpers.GoogleDriveDialogs$runDeleteAndUploadDialog$1.onContinueClick(listener,(com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog.DialogResult)value);}

    case 1:  {    return com.syladex.fc.presentation.features.main.views.helpers.GoogleDriveDialogs$runDeleteAndUploadDialog$1.onCancelClick(listener,(com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog.DialogResult)value);}

    case 2:  {    return com.syladex.fc.presentation.features.main.views.helpers.GoogleDriveDialogs$runDeleteLocalDataAndLoadDataFromGoogleDriveDialog$1.onContinueClick(listener,(com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog.DialogResult)value);}

    case 3:  {    return com.syladex.fc.presentation.features.main.views.helpers.GoogleDriveDialogs$runDeleteLocalDataAndLoadDataFromGoogleDriveDialog$1.onCancelClick(listener,(com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog.DialogResult)value);}

    // Indices 4 and 5 take an android.app.Dialog instead of a DialogResult, so a DialogResult sent
    // to them throws ClassCastException.
    case 4:  {    return com.syladex.fc.presentation.features.main.views.helpers.GoogleDriveDialogs$runTrySyncSeveralDevicesButAvailableOnlyInPremium$1.onCloseClick(listener,(android.app.Dialog)value);}

    case 5:  {    return com.syladex.fc.presentation.features.main.views.helpers.GoogleDriveDialogs$runTrySyncSeveralDevicesButAvailableOnlyInPremium$1.onExploreClick(listener,(android.app.Dialog)value);}

    case 6:  {    return com.syladex.fc.presentation.features.main.views.helpers.GoogleDriveDialogs$runTrySyncSeveralDevicesDialog$1.onContinueClick(listener,(com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog.DialogResult)value);}

    default:  {    return com.syladex.fc.presentation.features.main.views.helpers.GoogleDriveDialogs$runTrySyncSeveralDevicesDialog$1.onCancelClick(listener,(com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog.DialogResult)value);}

    }
  }
}
