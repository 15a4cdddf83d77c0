/*
 * Routes callbacks from many libraries and screens to one stored target. Each interface method
 * casts target to the type it expects and forwards the call. Where one interface serves several
 * callers, the kind value picks the branch, and any unmatched kind falls to the else branch. The
 * handler keeps no state besides its two constructor values, so the caller must pair kind with a
 * target of the matching type, or the cast throws ClassCastException. The outcome of a coroutine
 * Deferred is handed on to FutureCompletionCallback, which settles the given CompletionState.
 */
package app.dispatch

import android.os.Bundle
import android.view.View

import androidx.fragment.app.n1_2
import androidx.preference.Preference
import androidx.preference.o_2

import document.BoldTextSegment
import document.ItalicTextSegment
import document.Node
import document.PlainTextSegment

import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.internal.ads.zzbyl
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.Logger
import com.google.firebase.crashlytics.internal.NativeSessionFileProvider
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.google.gson.internal.reflect.ReflectionHelper
import com.syladex.fc.presentation.controls.interfaces.OnCheckedTranslationListener
import com.syladex.fc.presentation.controls.views.LanguageNavigationView
import com.syladex.fc.presentation.dialogs.ListOfCategories
import com.syladex.fc.presentation.dialogs.TopListOfCategories
import com.syladex.fc.presentation.dialogs.TtsVoicesDialog
import com.syladex.fc.presentation.dialogs.gamesettings.SyladexGameSettingsDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupListDialog
import com.syladex.fc.presentation.dialogs.translation.MultitranTranslationDialog
import com.syladex.fc.presentation.dialogs.translation.YandexTranslationDialog
import com.syladex.fc.presentation.features.app_settings.fragments.LicensesSettingsFragment
import com.syladex.fc.presentation.features.category_navigation.screens.CategoryNavigationActivityPopupStatusDialogs
import com.syladex.fc.presentation.features.games.BaseModeActivity
import com.syladex.fc.presentation.features.games.auto_play.AutoPlayActivity
import com.syladex.fc.presentation.features.games.auto_play.views.AutoPlayReviewItView
import com.syladex.fc.presentation.features.games.learn.GameActivity
import com.syladex.fc.presentation.features.games.learn.auxiliary.OnSimpleClickListener
import com.syladex.fc.presentation.features.games.learn.controls.button.CustomButton
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonPressed
import com.syladex.fc.presentation.interfaces.OnResultListener
import com.syladex.fc.presentation.intro.view.IntroNewActivity
import com.syladex.fc.presentation.viewadapter.categories.ClassicCategoryActionAdapter
import com.syladex.fc.presentation.viewadapter.voice_items.VoiceItemAdapter
import com.syladex.fc.services.ads.views.NativeAdView

import traversal.EventListener

import kotlin.Function1 as OneArgFunction

import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.Callable

import viewactions.StateListener

import futures.CompletionState
import futures.Observer

// One shared callback object; `kind` selects which of the callbacks below this instance serves.
class ClickHandler(
    val target: Any,
    val kind: Int
) : Observer, EventListener, SynchronizationGuard.CriticalSection<Any?>, StateListener,
    MaterialShapeDrawable.OnCornerSizeChangeListener, ComponentFactory<Any?>, Deferred.DeferredHandler<Any?>,
    Continuation<Any?, Task<*>?>, SuccessContinuation<Any?, ConfigFetchHandler.FetchResponse>, ObjectConstructor<Any?>,
    SyladexPopupListDialog.OnDialogClickListener, ClassicCategoryActionAdapter.IMoveListener, VoiceItemAdapter.Listener,
    OnCheckedTranslationListener, o_2, OnResultListener, SyladexGameSettingsDialog.OnDialogClickListener,
    OnSimpleClickListener, IButtonPressed, n1_2, NativeAd.OnNativeAdLoadedListener {
    /**
     * Kind 19 sends the check change to a MultitranTranslationDialog.Builder, and every other kind
     * assumes a YandexTranslationDialog.Builder.
     */
    override fun OnCheckedTranslation() {
        when (this.kind) {
            19 -> MultitranTranslationDialog.Builder.updatePositiveButtonState(this.target as MultitranTranslationDialog.Builder)
            else -> YandexTranslationDialog.Builder.notifyCheckedChanged(this.target as YandexTranslationDialog.Builder)
        }
    }

    override fun onCornerSizeChange(f: Float) {
        val materialButton = this.target as MaterialButton
        val i = materialButton.o0
        // The float is scaled by 0.11 and truncated toward zero, so f = 100 gives 11 and f = 9
        // gives 0. The button changes only when this differs from the value held in o0, so
        // repeated equal sizes cause no redraw.
        val i2 = (f * 0.11f).toInt()
        if (i != i2) {
            // o0 is written before j() and invalidate() run, so both calls see the new value.
            materialButton.o0 = i2
            materialButton.j()
            materialButton.invalidate()
        }
    }

    /**
     * The container is not consulted, and every request yields the same target instance held by
     * this handler.
     */
    override fun create(componentContainer: ComponentContainer): Any? = this.target

    override fun m(bundle: Bundle, key: String) {
        IntroNewActivity.onDoneResult(this.target as IntroNewActivity, key, bundle)
    }

    /**
     * Appends the text of italic, bold and plain segments to the target StringBuilder in the order
     * insertions arrive. The index is ignored, so text always goes at the end, and any other node
     * type adds nothing.
     */
    override fun onInserted(i: Int, node: Node) {
        val it = node
        val sb = this.target as StringBuilder
        when (it) {
            is ItalicTextSegment -> sb.append(it.text())
            is BoldTextSegment -> sb.append(it.text())
            is PlainTextSegment -> sb.append(it.text())
        }
    }

    override fun d(ad: zzbyl) {
        NativeAdView.onNativeAdLoaded(this.target as NativeAdView, ad)
    }

    /**
     * Removals leave the StringBuilder as it is, so text already appended for a removed node
     * stays.
     */
    override fun onRemoved(i: Int, node: Node) {
    }

    override fun onDragHandleClick(view: View?): Boolean {
        val bottomSheetDragHandleView = this.target as BottomSheetDragHandleView
        val viewConstant = BottomSheetDragHandleView.V
        val bottomSheetBehavior = bottomSheetDragHandleView.q
        // Without a behavior, the click is reported as unhandled by returning false.
        if (bottomSheetBehavior == null) {
            return false
        }
        val skipsHalfExpanded = bottomSheetBehavior.e_3
        val state = bottomSheetBehavior.C0
        // Bottom sheet states: 3 = expanded, 4 = collapsed, 6 = half-expanded
        var targetState = 6
        // From state 4 the sheet goes to 3 when the flag read from e_3 is set, and to 6 otherwise.
        // From 3 it goes to 4 or 6 the same way. From any other state, such as 6, P decides
        // between 3 and 4.
        if (state == 4) {
            if (skipsHalfExpanded) {
                targetState = 3
            }
        } else if (state == 3) {
            if (skipsHalfExpanded) {
                targetState = 4
            }
        } else {
            targetState = if (bottomSheetDragHandleView.P) 3 else 4
        }
        bottomSheetBehavior.f(targetState)
        // Returning true after handing targetState to f marks the click as consumed.
        return true
    }

    /**
     * Registers a FutureCompletionCallback so the Deferred's outcome settles completionState when
     * it finishes. A fixed label string is returned, not a result.
     */
    override fun attachCompleter(completionState: CompletionState): Any {
        val deferred = this.target as kotlinx.coroutines.Deferred<*>
        deferred.invokeOnCompletion(FutureCompletionCallback(completionState, deferred))
        return "Deferred.asListenableFuture"
    }

    /**
     * The result depends only on the captured FetchResponse. The incoming obj must be a
     * ConfigContainer or the cast throws, but its contents never reach the task returned from
     * Tasks.e.
     */
    override fun then(obj: Any?): Task<ConfigFetchHandler.FetchResponse> {
        val fetchResponse = this.target as ConfigFetchHandler.FetchResponse
        val configContainer = obj as ConfigContainer
        val intervals: IntArray = ConfigFetchHandler.k
        return Tasks.e(fetchResponse)
    }

    /**
     * The previous task is not inspected. The next task is whatever the stored Callable returns,
     * and a null return is passed on as null.
     */
    override fun then(task: Task<Any?>): Task<*>? {
        return (this.target as Callable<*>).call() as Task<*>?
    }

    /**
     * Kind 9 hands the now-available native component to the proxy by setting proxy.b. Every other
     * kind registers the stored listener with the remote config interop obtained from the
     * provider, and logs only after registering.
     */
    override fun handleDeferred(provider: Provider<Any?>) {
        val logger = Logger.getLogger()
        val target = this.target
        when (this.kind) {
            9 -> {
                val proxy = target as CrashlyticsNativeComponentDeferredProxy
                val fileProvider: NativeSessionFileProvider = CrashlyticsNativeComponentDeferredProxy.c
                logger.d("Crashlytics native component now available.", null)
                proxy.b.set(provider.get() as CrashlyticsNativeComponent)
            }
            else -> {
                val listener = target as CrashlyticsRemoteConfigListener
                (provider.get() as FirebaseRemoteConfigInterop).a(listener)
                logger.d("Registering RemoteConfig Rollouts subscriber", null)
            }
        }
    }

    /**
     * Runs as the guard's critical section. Kinds 2 and 3 return the store call's result, while
     * kind 4 and the default path return null.
     */
    override fun execute(): Any? {
        when (this.kind) {
            2 -> {
                return (this.target as ClientHealthMetricsStore).e()
            }
            3 -> {
                return (this.target as EventStore).H0()
            }
            4 -> {
                (this.target as Uploader).i.a()
                return null
            }
            else -> {
                val workInitializer = this.target as WorkInitializer
                val y0 = workInitializer.b.Y0() as Iterable<TransportContext?>
                // Each TransportContext from Y0() is passed to c.b with 1, and an empty iterable
                // makes no call at all.
                for (transportContext in y0) {
                    workInitializer.c.b(transportContext, 1)
                }
                return null
            }
        }
    }

    /**
     * Kind 13 treats target as a Constructor, and any other kind treats it as a Class handed to
     * UnsafeAllocator.
     */
    override fun construct(): Any? {
        when (this.kind) {
            13 -> {
                val constructor2 = this.target as Constructor<*>
                try {
                    // An empty argument array means only a zero-parameter constructor can succeed.
                    return constructor2.newInstance(*arrayOfNulls<Any>(0))
                } catch (e: InstantiationException) {
                    throw RuntimeException("Failed to invoke constructor '${ReflectionHelper.b(constructor2)}' with no args", e)
                } catch (e3: InvocationTargetException) {
                    // The constructor's own exception is unwrapped from InvocationTargetException,
                    // so the real cause is reported.
                    throw RuntimeException("Failed to invoke constructor '${ReflectionHelper.b(constructor2)}' with no args", e3.cause)
                } catch (e4: IllegalAccessException) {
                    val recordHelper: ReflectionHelper.RecordHelper = ReflectionHelper.a
                    throw RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e4)
                }
            }
            else -> {
                val cls = this.target as Class<*>
                try {
                    return UnsafeAllocator.a.a(cls)
                } catch (e2: Exception) {
                    throw RuntimeException("Unable to create instance of ${cls}. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e2)
                }
            }
        }
    }

    /**
     * Forwards preference clicks to the fragment and returns its result unchanged.
     */
    override fun o(preference: Preference): Boolean {
        return LicensesSettingsFragment.handleInterFontPreferenceClick(
            this.target as LicensesSettingsFragment,
            preference
        )
    }

    override fun onClick() {
        when (this.kind) {
            // Kind 24 toggles pause on the AutoPlayActivity, and any other kind passes the click
            // to a CustomButton.
            24 -> AutoPlayActivity.togglePauseOnPagerClick(this.target as AutoPlayActivity)
            else -> CustomButton.onInnerClick(this.target as CustomButton)
        }
    }

    override fun onMove(classicCategoryActionAdapter: ClassicCategoryActionAdapter, i: Int) {
        when (this.kind) {
            // Kind 16 forwards adapter actions to ListOfCategories.Builder and any other kind to
            // TopListOfCategories.Builder, with the adapter and position i passed through.
            16 -> ListOfCategories.Builder.onAdapterItemAction(
                this.target as ListOfCategories.Builder,
                classicCategoryActionAdapter,
                i
            )
            else -> TopListOfCategories.Builder.onAdapterCategorySelected(
                this.target as TopListOfCategories.Builder,
                classicCategoryActionAdapter,
                i
            )
        }
    }

    override fun onResult(obj: Any?) {
        // A null result is passed on as null, while a non-Int value fails the cast with
        // ClassCastException before the function is reached.
        CategoryNavigationActivityPopupStatusDialogs.invokeWithIntegerResult(
            this.target as OneArgFunction,
            obj as Int?
        )
    }

    override fun onSay(i: Int, itemPair: VoiceItemAdapter.ItemPair) {
        TtsVoicesDialog.Builder.onVoiceSayRequested(
            this.target as TtsVoicesDialog.Builder,
            i,
            itemPair
        )
    }

    override fun pressed() {
        AutoPlayReviewItView.editCurrentCard(this.target as AutoPlayReviewItView)
    }

    override fun onClick(dialogResult: SyladexGameSettingsDialog.DialogResult) {
        when (this.kind) {
            // Kind 23 sends the settings result to BaseModeActivity, and any other kind to
            // GameActivity.
            23 -> BaseModeActivity.onSettingsDialogResult(this.target as BaseModeActivity, dialogResult)
            else -> GameActivity.applySettingsResult(this.target as GameActivity, dialogResult)
        }
    }

    override fun onClick(dialogResult: SyladexPopupListDialog.DialogResult) {
        LanguageNavigationView.onPopupResult(this.target as LanguageNavigationView, dialogResult)
    }
}
