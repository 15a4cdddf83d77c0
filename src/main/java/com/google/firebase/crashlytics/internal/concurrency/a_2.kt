/*
 * Adapts one class to many callback interfaces from Play services Tasks, Remote Config, data
 * transport, commons-lang and app dialogs, holding three untyped captured values e, i and q plus
 * the selector b. Each interface method casts e, i and q to the types it needs and then either
 * does the work itself or hands them to a static helper. The caller must therefore build the
 * object with values and a b that match the interface it will be invoked through, or the cast
 * fails with ClassCastException at call time. Only runWithContext, getAsBoolean and then branch on
 * b; the other methods ignore it.
 */
package com.google.firebase.crashlytics.internal.concurrency

import android.app.Activity
import android.app.Dialog
import android.util.Log

import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.f_2
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.ump.ConsentInformation
import com.google.firebase.installations.InstallationTokenResult
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException
import com.google.firebase.remoteconfig.internal.ConfigCacheClient
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.infrastructure.managers.agreements.AgreementManager
import com.syladex.fc.presentation.controls.ImageViewElement
import com.syladex.fc.presentation.dialogs.popup.SyladexCustomLayoutDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupListDialog
import com.syladex.fc.presentation.dialogs.popup.OneButtonDialog
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.viewadapter.GameModeAdapter
import com.syladex.fc.services.ads.AdsConsentManager

import executors.ImmediateExecutor

import futures.FutureCompleter
import futures.FutureResolver

import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.apache.commons.lang3.Functions
import org.apache.commons.lang3.function.Failable
import org.apache.commons.lang3.function.FailableBiPredicate
import org.apache.commons.lang3.function.FailableBooleanSupplier

// Shared callback; b selects which behaviour the captured values e, i and q are used for.
class a_2(
    @JvmField val e: Any?,
    @JvmField val i: Any?,
    @JvmField val q: Any?,
    @JvmField val b: Int,
) :
    Continuation<Any?, Any?>,
    SyladexCustomLayoutDialog.OnDialogClickListener,
    SyladexPopupListDialog.OnDialogClickListener,
    OneButtonDialog.Listener,
    ConsentInformation.OnConsentInfoUpdateSuccessListener,
    FutureResolver<Any?>,
    SynchronizationGuard.CriticalSection<Any?>,
    Functions.FailableRunnable<Throwable>,
    Functions.FailableSupplier<Any?, Throwable>,
    FailableBooleanSupplier<Throwable> {

    /**
     * Lets a coroutine context, start mode and suspend block be passed with their real types; the
     * fixed selector 7 routes runWithContext to its coroutine branch.
     */
    constructor(e: CoroutineContext, i: CoroutineStart, block: suspend CoroutineScope.() -> Any?) :
            this(e, i, block, 7)

    // Starts the work and stops it once the completer's future is cancelled
    override fun runWithContext(completer: FutureCompleter<Any?>): Any? {
        // Selector 7 runs a suspend block in a coroutine; any other value runs a plain block on an
        // Executor, with i used as a tag string.
        return when (b) {
            7 -> {
                val context = e as CoroutineContext
                val start = i as CoroutineStart
                val block = q as suspend CoroutineScope.() -> Any?
                val job = context[Job]
                // The listener cancels the Job found in the given context; when the context holds
                // no Job, job is null and cancelling the future has nothing to cancel.
                completer.cancellationFuture?.addListener(
                    Runnable { job?.cancel() },
                    ImmediateExecutor.INSTANCE
                )
                // The launched Job is the value of this branch and so the method's return value;
                // start decides whether the block begins at once or lazily.
                CoroutineScope(context).launch(start = start) {
                    try {
                        // A normal return or any thrown Throwable, a CancellationException
                        // included, settles the completer, so the future's outcome follows the
                        // block's.
                        completer.set(block(this))
                    } catch (t: Throwable) {
                        completer.setException(t)
                    }
                }
            }
            else -> {
                val executor = e as Executor
                val tag = i as String
                val block = q as () -> Any?
                val cancelled = AtomicBoolean(false)
                // Cancelling only sets a flag here; a block already running on the executor keeps
                // going, but a task still queued sees the flag and skips the block.
                completer.cancellationFuture?.addListener(
                    Runnable { cancelled.set(true) },
                    ImmediateExecutor.INSTANCE
                )
                executor.execute {
                    // Checked when the executor actually runs the task, so a cancel between submit
                    // and run means neither set nor setException is called.
                    if (!cancelled.get()) {
                        try {
                            completer.set(block())
                        } catch (t: Throwable) {
                            completer.setException(t)
                        }
                    }
                }
                // The tag string is this branch's return value.
                tag
            }
        }
    }

    override fun get(): Any? {
        // Applies the two-argument function e to i and q and returns its result; commons-lang
        // rethrows any checked exception as an unchecked one.
        return Functions.apply(
            e as Functions.FailableBiFunction<Any?, Any?, Any?, Throwable>,
            i,
            q
        )
    }

    override fun getAsBoolean(): Boolean {
        // Selector 12 treats e as the older Functions predicate and any other value as the
        // function-package FailableBiPredicate; both test i and q and rethrow checked exceptions
        // unchecked.
        return when (b) {
            12 -> Functions.test(
                e as Functions.FailableBiPredicate<Any?, Any?, Throwable>,
                i,
                q
            )

            else -> Failable.test(
                e as FailableBiPredicate<Any?, Any?, Throwable>,
                i,
                q
            )
        }
    }

    override fun then(task: Task<Any?>): Any? {
        // Selector 0 copies a task outcome into a completion source, 1 compares two
        // config-container tasks, and any other value opens the realtime config connection.
        return when (b) {
            0 -> {
                val taskCompletionSource = e as TaskCompletionSource<Any?>
                val atomicBoolean = i as AtomicBoolean
                val cancellationToken = q as CancellationTokenSource
                // On success task.result is handed to d, on failure with an exception that
                // exception is handed to c; a task that is neither falls through to the flag
                // check.
                if (task.isSuccessful) {
                    taskCompletionSource.d(task.result)
                } else if (task.exception != null) {
                    taskCompletionSource.c(task.exception)
                } else if (atomicBoolean.getAndSet(true)) {
                    cancellationToken.a()
                }
                // The continuation's own result is always a completed task holding null, whatever
                // the input task did.
                Tasks.forResult<Any?>(null)
            }
            1 -> {
                val firebaseRemoteConfig = e as FirebaseRemoteConfig
                val task = i as Task<*>
                val task2 = q as Task<*>
                // Work goes ahead only when the first task succeeded with a non-null container;
                // otherwise the result is a task of false.
                if (task.isSuccessful && task.result != null) {
                    val c = task.result as ConfigContainer
                    // If the second task also succeeded with a container whose c equals the new
                    // container's c, nothing is written and the result is a task of false.
                    if (task2.isSuccessful) {
                        val c_cachedContainer = task2.result as ConfigContainer?
                        if (c_cachedContainer != null && c.c == c_cachedContainer.c) {
                            return Tasks.forResult(false)
                        }
                    }
                    // Otherwise three steps are chained: an a_2 in mode 1 and an f_2 in mode 3,
                    // both given the new container and the cache client's executor a, then a
                    // Remote Config a_2 bound to firebaseRemoteConfig, given its field b.
                    val configCacheClient: ConfigCacheClient = firebaseRemoteConfig.d
                    val executor = configCacheClient.a
                    Tasks.c(
                        com.google.common.cache.a_2(
                            configCacheClient,
                            c,
                            1
                        ),
                        executor
                    ).q(
                        executor,
                        f_2(
                            configCacheClient,
                            c,
                            3
                        )
                    ).h(
                        firebaseRemoteConfig.b,
                        com.google.firebase.remoteconfig.a_2(firebaseRemoteConfig)
                    )
                } else {
                    Tasks.forResult(false)
                }
            }
            else -> {
                val configRealtimeHttpClient = e as ConfigRealtimeHttpClient
                val task3 = i as Task<*>
                val task4 = q as Task<*>
                // The token task is checked before the ID task, so when both failed the token
                // error is the one reported, with that task's exception kept as the cause.
                if (!task3.isSuccessful) {
                    Tasks.forException<Any?>(
                        FirebaseRemoteConfigClientException(
                            "Firebase Installations failed to get installation auth token for config update listener connection.",
                            task3.exception
                        )
                    )
                } else if (!task4.isSuccessful) {
                    Tasks.forException<Any?>(
                        FirebaseRemoteConfigClientException(
                            "Firebase Installations failed to get installation ID for config update listener connection.",
                            task4.exception
                        )
                    )
                } else {
                    var url: URL? = null
                    var httpURLConnection: HttpURLConnection? = null
                    try {
                        try {
                            // The endpoint URL string comes from the client's c applied to its
                            // field n.
                            url = URL(configRealtimeHttpClient.c(configRealtimeHttpClient.n))
                        } catch (e: MalformedURLException) {
                            Log.e("FirebaseRemoteConfig", "URL is malformed")
                        }
                        httpURLConnection = url!!.openConnection() as HttpURLConnection?
                        val token = (task3.result as InstallationTokenResult).token
                        // The connection, the installation ID string and the auth token are handed
                        // to the client's l before the connection is returned.
                        configRealtimeHttpClient.l(
                            httpURLConnection,
                            task4.result as String?,
                            token
                        )
                    } catch (e2: IOException) {
                        // An IOException while opening or preparing the connection becomes a
                        // failed task carrying that exception as its cause.
                        return Tasks.forException<Any?>(
                            FirebaseRemoteConfigClientException(
                                "Failed to open HTTP stream connection",
                                e2
                            )
                        )
                    }
                    // On success the task's result is the connection object itself.
                    Tasks.forResult(httpURLConnection)
                }
            }
        }
    }

    override fun execute(): Any? {
        // Runs as the guard's critical section: d.q1 receives the context and event first, then
        // a.b receives the context and the constant 1; the section yields null.
        val scheduler = e as DefaultScheduler
        val context = i as TransportContext
        val eventInternal = q as EventInternal


        scheduler.d.q1(context, eventInternal)
        scheduler.a.b(context, 1)
        return null
    }

    /**
     * Forwards the dialog and pressed button to the agreement helper together with the captured
     * AgreementManager and two Runnables.
     */
    override fun onClick(
        dialog: Dialog?,
        i: Int
    ) = com.syladex.fc.presentation.core.helpers.PredefinedCategoriesHelper.onAgreementDialogButton(
        e as AgreementManager,
        this.i as Runnable,
        q as Runnable,
        dialog,
        i
    )

    /**
     * After a consent info update succeeds, hands the captured manager, Activity and completion
     * listener to AdsConsentManager.runLoadAndShowConsentForm.
     */
    override fun onConsentInfoUpdateSuccess() =
        AdsConsentManager.runLoadAndShowConsentForm(
            e as AdsConsentManager,
            i as Activity,
            q as AdsConsentManager.OnConsentGatheringCompleteListener
        )

    /**
     * Passes the dialog result type and flag, with the captured activity, HintManager and
     * ImageViewElement, to WordEditActivity.onGoogleImagesTipResult.
     */
    override fun onDismiss(
        type: DialogResultType?,
        z: Boolean
    ) = com.syladex.fc.presentation.features.word_editing.WordEditActivity.onGoogleImagesTipResult(
        e as com.syladex.fc.presentation.features.word_editing.WordEditActivity,
        i as com.syladex.fc.infrastructure.managers.hints.HintManager,
        q as ImageViewElement,
        type,
        z
    )

    /**
     * Calls the two-argument consumer e with i and q; commons-lang rethrows checked exceptions
     * unchecked.
     */
    override fun run() = Functions.accept(
        e as Functions.FailableBiConsumer<Any?, Any?, Throwable>,
        i,
        q
    )

    /**
     * Routes the popup list result, with the captured GameModeAdapter, Activity and IBase, to the
     * game helper's onCheckPopupResult.
     */
    override fun onClick(
        result: SyladexPopupListDialog.DialogResult
    ) = com.syladex.fc.presentation.features.main.helpers.ActivityGameHelper.Companion
        .onCheckPopupResult(
            e as GameModeAdapter,
            i as Activity,
            q as IBase,
            result
        )
}
