/*
 * Adapts a CategoryNavigationViewModel to a one-argument Kotlin function. The actionId fixed at
 * construction picks which of four static notify methods receives the view model and the argument,
 * cast to IBase, and that method's result is returned.
 */
package com.syladex.fc.presentation.features.category_navigation.view_models;

import com.syladex.fc.base.sqlite.IBase;

import kotlin.jvm.functions.Function1;

public final class CategoryNavigationObjectAction implements Function1 {

    public final int actionId;
    public final CategoryNavigationViewModel viewModel;

    public CategoryNavigationObjectAction(CategoryNavigationViewModel categoryNavigationViewModel, int i) {
        this.actionId = i;
        this.viewModel = categoryNavigationViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        // Ids 0 to 2 have their own cases, and any other id, negative or larger, falls to the
        // sub-category rename handler. An argument that is not an IBase throws ClassCastException.
        switch (this.actionId) {
            case 0:
                return CategoryNavigationViewModel.notifySubCategoryCreated(this.viewModel, (IBase) obj);
            case 1:
                return CategoryNavigationViewModel.notifyMergingSubCategoryCreated(this.viewModel, (IBase) obj);
            case 2:
                return CategoryNavigationViewModel.notifyCategoryRenamed(this.viewModel, (IBase) obj);
            default:
                return CategoryNavigationViewModel.notifySubCategoryRenamed(this.viewModel, (IBase) obj);
        }
    }
}
