/*
 * Acts as a zero-argument function that runs one factory body, picked by an integer index, against
 * a single untyped target, so one class can stand in for many small lambdas. Each branch first
 * casts target to the type it expects. It then either delegates to a static creator on that type
 * or builds the result inline. The larger inline branches check a Preferences file name, check a
 * work chain for cycles before enqueueing and scheduling it, cancel pending jobs and reschedule
 * work, and build a database open helper. An index with no branch returns target unchanged.
 */
package com.syladex.fc.services.billing

import actions.IndexedAction
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import builders.DescriptorBuilder
import callbacks.IndexedCallback
import com.syladex.fc.domain.providers.GeneralDomainProviders
import com.syladex.fc.infrastructure.managers.DataManipulationNotificationManager
import com.syladex.fc.infrastructure.providers.configurations.remote_config.AndroidRemoteConfigProvider
import com.syladex.fc.infrastructure.providers.core.AndroidCoreProviders
import com.syladex.fc.infrastructure.services.platform.AndroidUILocaleService
import com.syladex.fc.infrastructure.services.platform.AndroidWakeLockService
import com.syladex.fc.presentation.providers.CommonPresentationProvider
import com.syladex.fc.presentation.providers.states.AndroidUiStatesProvider
import com.syladex.fc.presentation.providers.view_models.CommonViewModelsProvider
import com.syladex.fc.services.data_manipulation.manipulators.GeneralManipulator
import dbqueries.QueryRunner
import descriptorhelpers.DescriptorHelpers
import descriptors.ContextualDescriptor
import descriptors.Descriptor
import descriptors.DescriptorImpl
import descriptors.DescriptorKind
import io.ktor.http.cio.CIOHeaders
import java.io.File
import jobs.JobSchedulerApi34
import jobs.JobSchedulerSupport
import openhelpers.DatabaseHelperSource
import openhelpers.DatabaseOpenHelper
import owners.LifecycleObserverImpl
import owners.LifecycleOwnerSource
import reflection.TypeEntry
import serializers.PolymorphicTypeSerializer
import sqlite.RequestParams
import status.StatusHolder
import storage.FileSource
import app.tts.Speaker
import app.tts.TtsEngineFinder
import app.tts.TtsManager
import app.tts.TtsVoiceSelector
import work.WorkChain
import work.WorkRuntime
import work.WorkSchedulers
import workenqueue.ContinuationChecks
import workenqueue.EnqueueSupport
import workspecs.SpecQueryFunction

/**
 * Runs one of several small factory bodies, selected by [index], against [target].
 */
class ProviderFactorySupplier(
    val target: Any?,
    val index: Int
): () -> Any? {
    /**
     * A target of the wrong type for its index fails with ClassCastException inside the branch,
     * because nothing checks the type before the cast.
     */
    override fun invoke(): Any? = when (index){
        0 -> PremiumPrices.collectSkuInfo(target as PremiumPrices)
        1 -> {
            val serializer = target as PolymorphicTypeSerializer
            // Builds a polymorphic descriptor with no element descriptors, then wraps it together
            // with the serializer's context, so the caller gets a contextual descriptor rather
            // than the bare one.
            val descriptor = DescriptorBuilder.build(
                "kotlinx.serialization.Polymorphic",
                DescriptorKind.POLYMORPHIC,
                arrayOf<Descriptor>(),
                IndexedAction(serializer, 27)
            )
            ContextualDescriptor(descriptor, serializer.context)
        }
        // Reads only the first element of the list, so an empty list throws
        // IndexOutOfBoundsException.
        2 -> ((target as ArrayList<*>)[0] as TypeEntry).value()
        3 -> {
            val file = (target as FileSource).invoke() as File
            val name = file.name
            // Compares only the text after the last dot: settings.preferences_pb passes,
            // a.preferences_pb.bak fails, and a name with no dot also fails.
            if (name.substringAfterLast('.', "") != "preferences_pb") {
                throw IllegalStateException(
                    "File extension for file: " + file +
                            " does not match required extension for Preferences file: preferences_pb"
                )
            }
            file.absoluteFile
        }
        4 -> {
            val descriptor = target as DescriptorImpl
            DescriptorHelpers.resolve(descriptor, descriptor.elements)
        }
        5 -> GeneralDomainProviders.createGeneralCoroutineScope(target as GeneralDomainProviders)
        6 -> {
            val manager = target as TtsManager
            val packageManager = manager.context.packageManager
            TtsEngineFinder(packageManager, manager.settings)
        }
        7 -> {
            val speaker = target as Speaker
            TtsVoiceSelector(speaker.textToSpeech, speaker.language)
        }
        8 -> {
            val status = (target as StatusHolder).status
            // Yields false only when the status is pending and not yet settled; a status that is
            // both pending and settled, or not pending at all, gives true.
            if (status.isPending() && !status.isSettled()) false else true
        }
        9 -> {
            val continuation = target as WorkChain
            val tag = EnqueueSupport.LOG_TAG
            val runtime = continuation.runtime
            val database = runtime.database
            val ids = HashSet<String>()
            ids.addAll(continuation.ids)
            val prerequisites = WorkChain.prerequisitesOf(continuation)
            var hasCycles = false
            // Rejects the chain if any of its own ids also appears among its prerequisites; for
            // example, ids {a, b} with prerequisite b lead to the throw below.
            for (id in ids) {
                if (prerequisites.contains(id)) {
                    hasCycles = true
                    break
                }
            }
            if (!hasCycles) {
                ids.removeAll(continuation.ids)
            }
            if (hasCycles) {
                throw IllegalStateException("WorkContinuation has cycles ($continuation)")
            }
            val configuration = runtime.configuration
            database.b()
            // The call in finally runs whether prepare or enqueue succeeds or throws, and the
            // enqueue result decides below whether schedulers are invoked.
            val needsScheduling = try {
                ContinuationChecks.prepare(database, configuration, continuation)
                val enqueued = EnqueueSupport.enqueue(continuation)
                database.q()
                enqueued
            } finally {
                database.m()
            }
            // Scheduling happens only after the finally block has run, and only when enqueue
            // returned true.
            if (needsScheduling) {
                WorkSchedulers.schedule(configuration, database, runtime.schedulers)
            }
            Unit
        }
        10 -> {
            val runtime = target as WorkRuntime
            val database = runtime.database
            val context = runtime.context
            val tag = JobSchedulerSupport.LOG_TAG
            // On API 34 and above, jobs held by the API-34 scheduler are cancelled first; the
            // system JobScheduler is then handled on every version.
            if (Build.VERSION.SDK_INT >= 34) {
                JobSchedulerApi34.getScheduler(context).cancelAll()
            }
            // jobscheduler is the system service name for JobScheduler, and the nullable cast lets
            // a null service reach pendingJobs.
            val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler?
            val jobs = JobSchedulerSupport.pendingJobs(context, jobScheduler)
            // A null or empty job list skips cancellation entirely.
            if (jobs != null && !jobs.isEmpty()) {
                for (info in jobs as ArrayList<JobInfo>) {
                    JobSchedulerSupport.cancelJob(jobScheduler, info.id)
                }
            }
            (QueryRunner.run(database.x().a_5, false, true, SpecQueryFunction(3)) as Number).toInt()
            // Rescheduling runs only after the cancellations and the query above have finished.
            WorkSchedulers.schedule(runtime.configuration, database, runtime.schedulers)
            Unit
        }
        11 -> CommonPresentationProvider.createViewModelsProvider(target as CommonPresentationProvider)
        12 -> CIOHeaders.b(target as CIOHeaders)
        // :memory: is the SQLite name for a database kept in memory rather than in a file.
        13 -> (target as RequestParams).open(":memory:")
        14 -> DataManipulationNotificationManager.notificationManagerOf(target as DataManipulationNotificationManager)
        15 -> AndroidUiStatesProvider.createGeneralCoroutineScope(target as AndroidUiStatesProvider)
        // Runs the target function only for its effect, discards its result and returns Unit.
        16 -> {
            (target as () -> Any?).invoke()
            Unit
        }
        17 -> CommonViewModelsProvider.createGeneralCoroutineScope(target as CommonViewModelsProvider)
        // Branches 18 and 19 each return a new iterator over an array or an iterable target.
        18 -> (target as Array<out Any>).iterator()
        19 -> (target as Iterable<Any?>).iterator()

        20 -> AndroidRemoteConfigProvider.createRemoteConfig(target as AndroidRemoteConfigProvider)
        21 -> GeneralManipulator.createProgressUpdater(target as GeneralManipulator)
        22 -> {
            val owner = target as LifecycleOwnerSource
            owner.lifecycle.a(LifecycleObserverImpl(owner, 0))
            Unit
        }
        23 -> AndroidCoreProviders.createProviders(target as AndroidCoreProviders)
        24 -> {
            val config = target as DatabaseHelperSource
            val name = config.name
            val helper: SQLiteOpenHelper
            // The no-backup directory is used only when a name exists and the flag is set;
            // otherwise the name, which may be null, is passed unchanged.
            if (name != null && config.useNoBackupDirectory) {
                val file = File(config.context.noBackupFilesDir, name)
                helper = DatabaseOpenHelper(
                    config.context, file.absolutePath, IndexedCallback(6), config.callback, config.allowDataLoss
                )
            } else {
                helper = DatabaseOpenHelper(
                    config.context, config.name, IndexedCallback(6), config.callback, config.allowDataLoss
                )
            }
            // Write-ahead logging is set from the same config after construction in both branches.
            helper.setWriteAheadLoggingEnabled(config.writeAheadLoggingEnabled)
            helper
        }
        25 -> AndroidUILocaleService.loadSupportedLanguages(target as AndroidUILocaleService)
        26 -> AndroidWakeLockService.powerManagerOf(target as AndroidWakeLockService)

        else -> target
    }
}
