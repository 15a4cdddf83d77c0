/*
 * Wraps argument-free actions and factories of CategoryNavigationActivity as Kotlin Function0
 * objects, so a selector chosen at construction stands for one of twenty-three static calls. These
 * cover creating the view model, progress and status dialogs, ads loading dialog and player
 * service runner; showing status dialogs, warnings and toasts; refreshing after copy, merge or
 * transfer; and consent-related steps. Each invoke repeats the call and returns its result.
 */
package com.syladex.fc.presentation.features.category_navigation.screens;

import kotlin.jvm.functions.Function0;

public final class CategoryNavigationSupplier implements Function0 {

    public final int selector;
    public final CategoryNavigationActivity activity;

    public CategoryNavigationSupplier(CategoryNavigationActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Factories (8, 9, 10, 12, 13) are not cached here, so invoking one of them twice makes
        // two separate calls.
        switch (selector) {
            case 0: return CategoryNavigationActivity.updateAfterCopyAction(activity);
            case 1: return CategoryNavigationActivity.showMoveStatus(activity);
            case 2: return CategoryNavigationActivity.showMergePremiumDialog(activity);
            case 3: return CategoryNavigationActivity.updateAfterCopy(activity);
            case 4: return CategoryNavigationActivity.showCopyStatus(activity);
            case 5: return CategoryNavigationActivity.showDeleteStatus(activity);
            // 6 shows and 7 dismisses the ads loading dialog, through instances with different
            // selectors.
            case 6: return CategoryNavigationActivity.showAdsLoadingDialog(activity);
            case 7: return CategoryNavigationActivity.dismissAdsLoadingDialog(activity);
            case 8: return CategoryNavigationActivity.createViewModel(activity);
            case 9: return CategoryNavigationActivity.createAdsLoadingProgressDialog(activity);
            case 10: return CategoryNavigationActivity.createProgressDialogs(activity);
            case 11: return CategoryNavigationActivity.showMergeSelectionWarning(activity);
            case 12: return CategoryNavigationActivity.createPopupStatusDialogs(activity);
            case 13: return CategoryNavigationActivity.createPlayerServiceRunner(activity);
            case 14: return CategoryNavigationActivity.updateAfterMerge(activity);
            case 15: return CategoryNavigationActivity.onEmailPressedAfterResult(activity);
            case 16: return CategoryNavigationActivity.showMergeStatus(activity);
            case 17: return CategoryNavigationActivity.showBackupStatus(activity);
            case 18: return CategoryNavigationActivity.showEmptySayingToast(activity);
            case 19: return CategoryNavigationActivity.showImportedToast(activity);
            case 20: return CategoryNavigationActivity.showBannerAfterConsent(activity);
            case 21: return CategoryNavigationActivity.updateAfterTransfer(activity);
            // Any selector from 22 upward runs the consent-prepared step.
            default: return CategoryNavigationActivity.onConsentPrepared(activity);
        }
    }
}
