/*
 * Adapts a CategoryNavigationViewModel to a no-argument Kotlin function that builds one of five
 * worker listeners, chosen by the actionId fixed at construction, and returns whatever the chosen
 * static factory returns.
 */
package com.syladex.fc.presentation.features.category_navigation.view_models;

import kotlin.jvm.functions.Function0;

public final class CategoryNavigationSupplier implements Function0 {

    public final int actionId;
    public final CategoryNavigationViewModel viewModel;

    public CategoryNavigationSupplier(CategoryNavigationViewModel categoryNavigationViewModel, int i) {
        this.actionId = i;
        this.viewModel = categoryNavigationViewModel;
    }

    @Override
    public final Object invoke() {
        // Ids 0 to 3 select copy, move, merge and delete, and every other id, including negatives,
        // yields the auto-backup listener.
        switch (this.actionId) {
            case 0:
                return CategoryNavigationViewModel.createCopyWordsWorkerListener(this.viewModel);
            case 1:
                return CategoryNavigationViewModel.createMoveWordsWorkerListener(this.viewModel);
            case 2:
                return CategoryNavigationViewModel.createMergeWordsWorkerListener(this.viewModel);
            case 3:
                return CategoryNavigationViewModel.createDeleteWordsWorkerListener(this.viewModel);
            default:
                return CategoryNavigationViewModel.createAutoBackupWorkerListener(this.viewModel);
        }
    }
}
