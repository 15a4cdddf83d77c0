/*
 * Bundles thirty no-argument actions into one function object. The constructor captures a receiver
 * and a caseIndex, and each invoke() picks a branch by caseIndex, casts the receiver to the type
 * that branch expects and returns what the branch produces. No state changes after construction,
 * so one instance can be invoked any number of times with the same branch. Most branches forward
 * the receiver to a static helper on its own class, and a few act on the receiver directly.
 */
package app.core

import com.google.firebase.sessions.UuidGenerator
import com.syladex.fc.app.base.BaseDialogFragment
import com.syladex.fc.app.base.BaseFragment
import com.syladex.fc.app.base.BottomSheetDialogBaseFragment
import com.syladex.fc.app.base.PreferenceBaseFragment
import com.syladex.fc.data.sources.AndroidTemplateDatabaseSource
import com.syladex.fc.infrastructure.external_providers.AndroidFirebaseProvider
import com.syladex.fc.infrastructure.managers.agreements.AgreementManager
import com.syladex.fc.infrastructure.services.LaunchAppIconService
import com.syladex.fc.presentation.controls.buttons.PrimaryLargeButton
import com.syladex.fc.presentation.controls.edits.SearchEditText
import com.syladex.fc.presentation.dialogfragments.enter_api_keys.NeedEnterDeepLApiKeyDialog
import com.syladex.fc.presentation.dialogfragments.enter_api_keys.NeedEnterYandexApiKeyDialog
import com.syladex.fc.presentation.dialogfragments.translations.MultitranTranslationDialogFragment
import com.syladex.fc.presentation.dialogfragments.translations.YandexTranslationDialogFragment
import com.syladex.fc.presentation.dialogs.export_categories.ExportCategoriesDialog
import com.syladex.fc.presentation.dialogs.likeus.LikeUsDialog
import com.syladex.fc.presentation.dialogs.likeus.LikeUsSecondTryDialog
import com.syladex.fc.presentation.dialogs.translation.YandexTranslationDialog
import com.syladex.fc.presentation.features.app_settings.fragments.GameSettingsFragment
import com.syladex.fc.presentation.features.app_settings.fragments.PrivacySettingsFragment
import com.syladex.fc.presentation.features.app_settings.fragments.WordsAppearanceSettingsFragment
import com.syladex.fc.presentation.features.app_settings.viewmodels.SynchronizationSettingsViewModel
import com.syladex.fc.presentation.features.games.auto_play.presenters.AutoPlayReviewItPresenter
import com.syladex.fc.presentation.features.games.player.activity.PlayerActivity
import com.syladex.fc.presentation.features.games.player.activityhelper.PlayerActivityHelper
import com.syladex.fc.presentation.features.games.simple_mode.presenters.SimpleModeReviewItPresenter
import com.syladex.fc.presentation.intro.view.IntroCustomLayoutSlide
import kotlinx.coroutines.DisposableHandle

/*
Class: DispatchThunk
Responsibility: no-argument function whose body is chosen by caseIndex
in: receiver = the captured value
out: Any? (result of the chosen body)
*/
class DispatchThunk(
    @JvmField val receiver: Any?,
    @JvmField val caseIndex: Int
) : () -> Any? {

    /**
     * The branch is chosen again on every call, and the result depends only on the two fields
     * captured at construction. A receiver of the wrong type makes the cast throw
     * ClassCastException. A null receiver throws NullPointerException in every branch, since each
     * one casts to a non-null type.
     */
    override fun invoke(): Any? {
        // caseIndex values 0 to 28 each have their own branch. Any other value, negative ones
        // included, falls to the else branch, so both 29 and -1 run
        // IntroCustomLayoutSlide.provideValue.
        return when (caseIndex) {
            // dispose() runs on every invoke, so invoking twice disposes twice. The branch returns
            // Unit so that invoke still yields a value.
            0 -> { (receiver as DisposableHandle).dispose(); Unit }
            1 -> androidx.lifecycle.s0_2.e(receiver as androidx.lifecycle.c1_2)
            // Branches 2, 3, 8, 9, 11 to 26, 28 and else share one pattern. The receiver is cast
            // to the class named in the call and passed as the sole argument to that class's
            // static provideValue, and invoke returns its result unchanged.
            2 -> LikeUsDialog.Builder.provideValue(
                receiver as LikeUsDialog.Builder
            )
            3 -> LikeUsSecondTryDialog.Builder.provideValue(
                receiver as LikeUsSecondTryDialog.Builder
            )
            // next() is called anew on each invoke and its result is converted with toString(), so
            // nothing from an earlier call is reused.
            4 -> (receiver as UuidGenerator).next().toString()
            // Branches 5 to 7 each call a static holder method on the receiver's base class on
            // every invoke. This object caches none of the results.
            5 -> BaseDialogFragment.newSubscriptionsHolder(
                receiver as BaseDialogFragment
            )
            6 -> BaseFragment.createSubscriptionsHolder(
                receiver as BaseFragment
            )
            7 -> BottomSheetDialogBaseFragment.createSubscriptionsHolder(
                receiver as BottomSheetDialogBaseFragment
            )
            8 -> PreferenceBaseFragment.provideValue(
                receiver as PreferenceBaseFragment
            )
            9 -> AndroidTemplateDatabaseSource.provideValue(
                receiver as AndroidTemplateDatabaseSource
            )
            10 -> AndroidFirebaseProvider.obtainAnalytics(
                receiver as AndroidFirebaseProvider
            )
            11 -> AgreementManager.provideValue(
                receiver as AgreementManager
            )
            12 -> LaunchAppIconService.provideValue(
                receiver as LaunchAppIconService
            )
            13 -> PrimaryLargeButton.provideValue(
                receiver as PrimaryLargeButton
            )
            14 -> SearchEditText.provideValue(
                receiver as SearchEditText
            )
            15 -> NeedEnterDeepLApiKeyDialog.provideValue(
                receiver as NeedEnterDeepLApiKeyDialog
            )
            16 -> NeedEnterYandexApiKeyDialog.provideValue(
                receiver as NeedEnterYandexApiKeyDialog
            )
            17 -> MultitranTranslationDialogFragment.provideValue(
                receiver as MultitranTranslationDialogFragment
            )
            18 -> YandexTranslationDialogFragment.provideValue(
                receiver as YandexTranslationDialogFragment
            )
            19 -> ExportCategoriesDialog.provideValue(
                receiver as ExportCategoriesDialog
            )
            20 -> YandexTranslationDialog.Builder.provideValue(
                receiver as YandexTranslationDialog.Builder
            )
            21 -> GameSettingsFragment.provideValue(
                receiver as GameSettingsFragment
            )
            22 -> PrivacySettingsFragment.provideValue(
                receiver as PrivacySettingsFragment
            )
            23 -> WordsAppearanceSettingsFragment.provideValue(
                receiver as WordsAppearanceSettingsFragment
            )
            24 -> SynchronizationSettingsViewModel.provideValue(
                receiver as SynchronizationSettingsViewModel
            )
            25 -> AutoPlayReviewItPresenter.provideValue(
                receiver as AutoPlayReviewItPresenter
            )
            26 -> PlayerActivity.provideValue(
                receiver as PlayerActivity
            )
            27 -> PlayerActivityHelper.provideValue(
                receiver as e.r_2
            )
            28 -> SimpleModeReviewItPresenter.provideValue(
                receiver as SimpleModeReviewItPresenter
            )
            else -> return IntroCustomLayoutSlide.provideValue(
                receiver as IntroCustomLayoutSlide
            )
        }
    }
}
