/*
 * Adapts MainViewModel's static handlers to Kotlin's one-argument function type, so one class can
 * stand in for six different callbacks. The constructor fixes the view model and an index; invoke
 * switches on that index, casts its untyped argument to the type the chosen handler takes, and
 * returns the handler's result unchanged.
 */
package com.syladex.fc.presentation.features.main.view_models;

public final class MainViewModelArgFunction implements kotlin.jvm.functions.Function1 {
  public MainViewModelArgFunction(MainViewModel viewModel, int index) {
    this.index=index;
    this.viewModel=viewModel;
  }

  // Selects which MainViewModel callback this instance forwards to.
  public final int index;

  /**
   * Passed as the first argument to each handler, because the handlers are static and receive the
   * view model explicitly.
   */
  public final MainViewModel viewModel;

  @java.lang.Override
  public final Object invoke(@androidx.annotation.Nullable
  java.lang.Object value) {
    // A value of the wrong runtime type makes the cast throw ClassCastException before any handler
    // runs, while null passes the cast and reaches the handler.
    switch (index) {
    case 0:  {    return com.syladex.fc.presentation.features.main.view_models.MainViewModel.handlePredefinedCategoriesInformation(viewModel,(com.syladex.fc.data.models.MainModel.PredefinedCategoriesInformation)value);}

    case 1:  {    return com.syladex.fc.presentation.features.main.view_models.MainViewModel.handleCategoryCreated(viewModel,(com.syladex.fc.base.sqlite.IBase)value);}

    case 2:  {    return com.syladex.fc.presentation.features.main.view_models.MainViewModel.handleMergeCategory(viewModel,(com.syladex.fc.base.sqlite.IBase)value);}

    case 3:  {    return com.syladex.fc.presentation.features.main.view_models.MainViewModel.handlePurchaseDuration(viewModel,(com.syladex.fc.services.billing.auxiliary.PurchaseDurationType)value);}

    case 4:  {    return com.syladex.fc.presentation.features.main.view_models.MainViewModel.handleImportOptionsResult(viewModel,(com.syladex.fc.presentation.bottom_sheets.imports.ImportOptionsType)value);}

    // Any index other than 0 to 4, including negative ones, lands here, so index 5 and index 99
    // both reach the export handler.
    default:  {    return com.syladex.fc.presentation.features.main.view_models.MainViewModel.handleExportCategoriesResult(viewModel,(com.syladex.fc.presentation.value_objects.results.ExportCategoriesResult)value);}

    }
  }
}
