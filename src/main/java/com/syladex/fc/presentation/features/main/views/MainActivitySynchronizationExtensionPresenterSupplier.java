/*
 * Presents five MainActivitySynchronizationExtensionPresenter factory methods as Kotlin
 * no-argument functions. Each instance holds the presenter and a fixed index; invoke picks the
 * matching create method and returns its product, so callers can defer building the dialogs,
 * synchronizer and listeners until the function is invoked.
 */
package com.syladex.fc.presentation.features.main.views;

public final class MainActivitySynchronizationExtensionPresenterSupplier implements kotlin.jvm.functions.Function0 {
  public MainActivitySynchronizationExtensionPresenterSupplier(
      MainActivitySynchronizationExtensionPresenter presenter, int index) {
    this.index=index;
    this.presenter=presenter;
  }

  // Selects which presenter factory this instance forwards to.
  public final int index;

  /**
   * Handed to every factory method as its first argument, since those methods are static.
   */
  public final MainActivitySynchronizationExtensionPresenter presenter;

  @java.lang.Override
  public final Object invoke() {
    switch (index) {
    case 0:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionPresenter.createGoogleDriveDialogs(presenter);}

    case 1:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionPresenter.createGoogleDriveSynchronizer(presenter);}

    case 2:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionPresenter.createSuccessSynchronizationListener(presenter);}

    case 3:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionPresenter.createFailureSynchronizationListener(presenter);}

    // Index 4 and any unlisted index return the premium dialog listener.
    default:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionPresenter.createPremiumDialogListener(presenter);}

    }
  }
}
