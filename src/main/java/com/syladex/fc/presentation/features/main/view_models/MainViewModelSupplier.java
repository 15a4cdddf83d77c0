/*
 * Exposes six MainViewModel factory methods as Kotlin no-argument functions, one per index. invoke
 * switches on the index fixed at construction and returns whatever the selected create method
 * produces, passing the view model along because those methods are static.
 */
package com.syladex.fc.presentation.features.main.view_models;

public final class MainViewModelSupplier implements kotlin.jvm.functions.Function0 {
  public MainViewModelSupplier(MainViewModel viewModel, int index) {
    this.index=index;
    this.viewModel=viewModel;
  }

  // Selects which MainViewModel factory this instance forwards to.
  public final int index;

  public final MainViewModel viewModel;

  @java.lang.Override
  public final Object invoke() {
    switch (index) {
    case 0:  {    return com.syladex.fc.presentation.features.main.view_models.MainViewModel.createDeleteRandomRecordsWorkerListener(viewModel);}

    case 1:  {    return com.syladex.fc.presentation.features.main.view_models.MainViewModel.createAutoBackupWorkerListener(viewModel);}

    case 2:  {    return com.syladex.fc.presentation.features.main.view_models.MainViewModel.createCopyCategoriesWorkerListener(viewModel);}

    case 3:  {    return com.syladex.fc.presentation.features.main.view_models.MainViewModel.createMoveCategoriesWorkerListener(viewModel);}

    case 4:  {    return com.syladex.fc.presentation.features.main.view_models.MainViewModel.createMergeCategoriesWorkerListener(viewModel);}

    // Indices outside 0 to 4 fall through to the delete-categories listener factory, so a wrong
    // index quietly yields that listener instead of failing.
    default:  {    return com.syladex.fc.presentation.features.main.view_models.MainViewModel.createDeleteCategoriesWorkerListener(viewModel);}

    }
  }
}
