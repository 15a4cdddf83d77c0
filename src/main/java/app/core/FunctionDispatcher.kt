/*
 * Turns a stored target and a case index into a one-argument function: invoke casts the target and
 * the argument to the types its case needs, then either runs a short inline body or forwards both
 * to a static handler and returns that handler's result. The inline cases close a file data
 * store's connection when it completes, build a file coordinator from a scope's context, recover
 * from corrupted session data, and add elements to serialization descriptor builders. Any index
 * that 0 through 28 does not match falls out of the when and runs the three-part descriptor body
 * at the end, so the target must then be a ThreePartSerializer. Casts that do not fit throw
 * ClassCastException.
 */
package app.core

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.ImageView
import android.widget.RatingBar

import androidx.datastore.core.CorruptionException

import com.google.firebase.sessions.SessionData
import com.google.firebase.sessions.SessionDataSerializer
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.base.sqlite.ObjectAction
import com.syladex.fc.base.sqlite.ObjectActionType
import com.syladex.fc.base.sqlite.impl.ObjectActionLogger
import com.syladex.fc.data.models.UserCategoryModel
import com.syladex.fc.data.repositories.ApiKeysRepository
import com.syladex.fc.domain.states.ApiKeysGlobalState
import com.syladex.fc.infrastructure.services.security.value_objects.InitializationResult
import com.syladex.fc.presentation.bottom_sheets.imports.ImportOptionsViewModel
import com.syladex.fc.presentation.bottom_sheets.themes.ThemeViewModel
import com.syladex.fc.presentation.core.helpers.InfoDialogHelper
import com.syladex.fc.presentation.dialogfragments.enter_api_keys.EnterDeepLApiKeyViewModel
import com.syladex.fc.presentation.dialogfragments.enter_api_keys.EnterYandexApiKeyViewModel
import com.syladex.fc.presentation.dialogfragments.image_gallery.ImageGalleryViewModel
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.dialogs.privacy.AnalyticsConsentDialog
import com.syladex.fc.presentation.enums.FragmentType
import com.syladex.fc.presentation.features.app.ApplicationViewModel
import com.syladex.fc.presentation.features.app_settings.dialogs.views.SynchronizationRecoveryDialog
import com.syladex.fc.presentation.features.app_settings.viewmodels.AppSettingsViewModel
import com.syladex.fc.presentation.features.app_settings.viewmodels.SpacedRepetitionSettingsViewModel
import com.syladex.fc.presentation.features.games.learn.viewmodels.LearnViewModel
import com.syladex.fc.presentation.features.games.player.activity.viewmodels.PlayerServiceConnector
import com.syladex.fc.presentation.features.games.player.activity.viewmodels.PlayerViewModel
import com.syladex.fc.presentation.features.games.player.activity.views.WordPagerAdapter
import com.syladex.fc.presentation.features.games.simple_mode.BaseModeViewModel
import com.syladex.fc.presentation.features.word_importing.viewmodels.ExcelImportViewModel
import com.syladex.fc.presentation.intro.view.IntroNewActivity
import com.syladex.fc.presentation.intro.view.IntroPrivacyFragment
import com.syladex.fc.presentation.intro.viewmodel.IntroViewModel
import com.syladex.fc.presentation.mediators.LanguageSelectionInfo
import com.syladex.fc.presentation.utils.TextPair
import com.syladex.fc.services.ads.views.NativeAdView
import com.syladex.fc.services.billing.GooglePlayBilling
import com.syladex.fc.services.billing.auxiliary.PurchaseDurationType

import app.apikeys.ApiKeyResult
import app.serialization.PolymorphicTypeSerializer
import app.serialization.descriptors.DescriptorBuilder
import app.serialization.descriptors.DescriptorKind
import app.serialization.descriptors.TypeDescriptor
import app.serialization.internal.StringTypeSerializer
import app.serialization.internal.ThreePartSerializer
import app.serialization.platform.DescriptorFactory

import java.io.File

import kotlinx.coroutines.CoroutineScope

// Dispatches single-argument callbacks to the handler selected by index.
class FunctionDispatcher(@JvmField val target: Any?, @JvmField val index: Int) :
    (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // Each matched case returns from inside the when; only unmatched indexes reach the code
        // after it.
        when (index) {
            0 -> {
                val dataStore = target as FileDataStore
                val connection = dataStore.storageConnection
                // A null cause leaves the store's state untouched, and the connection is still
                // closed below.
                val cause = p1 as Throwable?
                if (cause != null) {
                    // Through updateState, a final state replaces an initial or exception state,
                    // and once a final state is set no later update changes it.
                    dataStore.stateHolder.updateState(FinalState(cause))
                }
                // Checking isInitialized first means the connection is closed only if it was set
                // up, and value is not read otherwise.
                if (connection.isInitialized()) {
                    (connection.value as FileStorageConnection).close()
                }
                return Unit
            }
            1 -> {
                val scope = target as CoroutineScope
                val file = p1 as File
                // The coordinator gets the scope's whole coroutine context, not the scope itself.
                return FileCoordinator(file, scope.coroutineContext)
            }
            2 -> {
                val serializer = target as SessionDataSerializer
                val exception = p1 as CorruptionException
                // The corruption is logged as a warning and not rethrown; a freshly built
                // SessionData is returned in place of the unreadable data.
                Log.w("FirebaseSessions", "CorruptionException in session data DataStore", exception)
                return SessionData(serializer.a.a(null), null, null)
            }
            // Cases 3 through 26 only cast the target and the argument to the handler's parameter
            // types and return whatever the handler returns.
            3 -> return ObjectActionLogger.onObjectAction(target as ObjectActionType, p1 as ObjectAction)
            4 -> return ApiKeysRepository.onInitializationResult(target as ApiKeysRepository, p1 as InitializationResult)
            5 -> return ApiKeysGlobalState.onInitializationResult(target as ApiKeysGlobalState, p1 as InitializationResult)
            6 -> return ImportOptionsViewModel.onPurchaseDurationType(target as ImportOptionsViewModel, p1 as PurchaseDurationType)
            7 -> return ThemeViewModel.onPurchaseDurationType(target as ThemeViewModel, p1 as PurchaseDurationType)
            8 -> return InfoDialogHelper.onDialogAction(target as Runnable, p1 as Dialog)
            9 -> return EnterDeepLApiKeyViewModel.onApiKeyResult(target as EnterDeepLApiKeyViewModel, p1 as ApiKeyResult)
            10 -> return EnterYandexApiKeyViewModel.onApiKeyResult(target as EnterYandexApiKeyViewModel, p1 as ApiKeyResult)
            11 -> return ImageGalleryViewModel.onTextPair(target as ImageGalleryViewModel, p1 as TextPair)
            12 -> return ApplicationViewModel.onInputInfo(target as ApplicationViewModel, p1 as UserCategoryModel.InputInfo)
            13 -> return SynchronizationRecoveryDialog.onDialogResult(
                    target as SynchronizationRecoveryDialog,
                    p1 as SyladexPopupDialog.DialogResult
                )
            14 -> return AppSettingsViewModel.onFragmentType(target as AppSettingsViewModel, p1 as FragmentType)
            15 -> return SpacedRepetitionSettingsViewModel.onFlagChanged(target as SpacedRepetitionSettingsViewModel, p1 as Boolean)
            16 -> return LearnViewModel.onFlagChanged(target as LearnViewModel, p1 as Boolean)
            // Here the target and the argument are both listeners, passed to the handler in that
            // order.
            17 -> return PlayerServiceConnector.isSameListener(
                    target as PlayerServiceConnector.Listener,
                    p1 as PlayerServiceConnector.Listener
                )
            18 -> return WordPagerAdapter.onFontSizeModifier(
                    target as PlayerViewModel.FontSizeModifier,
                    p1 as PlayerViewModel.FontSizeModifier
                )
            19 -> return BaseModeViewModel.onFlagChanged(target as BaseModeViewModel, p1 as Boolean)
            20 -> return ExcelImportViewModel.onLanguageSelection(target as ExcelImportViewModel, p1 as LanguageSelectionInfo)
            21 -> return IntroNewActivity.onExitInformation(target as IntroNewActivity, p1 as IntroViewModel.ExitInformation)
            22 -> return IntroPrivacyFragment.onActionState(target as IntroPrivacyFragment, p1 as ActionState.Data)
            // In cases 23 and 24 the target is the value (a Float rating, a Drawable) and the
            // argument is the view it is passed with.
            23 -> return NativeAdView.applyRating(target as Float, p1 as RatingBar)
            24 -> return NativeAdView.applyDrawable(target as Drawable, p1 as ImageView)
            25 -> return GooglePlayBilling.isSameBillingListener(
                    target as GooglePlayBilling.Listener,
                    p1 as GooglePlayBilling.Listener
                )
            26 -> return AnalyticsConsentDialog.onActionState(target as AnalyticsConsentDialog, p1 as ActionState.Data)
            27 -> {
                val serializer = target as PolymorphicTypeSerializer
                val builder = p1 as DescriptorBuilder
                // Adds two elements in order, the string "type" first and then "value", which
                // describes the payload.
                DescriptorBuilder.addElement(builder, "type", StringTypeSerializer.descriptor)
                DescriptorBuilder.addElement(
                    builder,
                    "value",
                    DescriptorFactory.buildDescriptor(
                        "kotlinx.serialization.Polymorphic<" + serializer.baseClass.simpleName + ">",
                        DescriptorKind.CONTEXTUAL,
                        arrayOf<TypeDescriptor>()
                    )
                )
                return Unit
            }
            28 -> {
                // Formats one element as "name: serialName"; for example, a field named id whose
                // descriptor has the serial name Int gives "id: Int". The index must be valid for
                // the descriptor.
                val elementIndex = p1 as Int
                val descriptor = target as TypeDescriptor
                return descriptor.elementName(elementIndex) + ": " + descriptor.elementDescriptor(elementIndex).serialName()
            }
        }

        // Reached for any index other than 0 through 28; it adds the elements first, second and
        // third in that order, each from its own component serializer's descriptor. A target that
        // is not a ThreePartSerializer throws ClassCastException here.
        val serializer = target as ThreePartSerializer
        val builder = p1 as DescriptorBuilder
        DescriptorBuilder.addElement(builder, "first", serializer.firstSerializer.descriptor)
        DescriptorBuilder.addElement(builder, "second", serializer.secondSerializer.descriptor)
        DescriptorBuilder.addElement(builder, "third", serializer.thirdSerializer.descriptor)
        return Unit
    }
}
