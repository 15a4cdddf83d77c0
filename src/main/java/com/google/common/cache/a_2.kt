/*
 * A Callable whose call() runs one of several unrelated jobs, chosen by the kind fixed at
 * construction, with owner and input as that job's operands. Kind 1 writes a ConfigContainer's
 * content as UTF-8 bytes through the cache client's storage client while holding that client's
 * lock. Kind 2 applies a worker's outcome to its WorkSpec through the DAOs and returns a Boolean
 * telling whether the work must be scheduled again. Kind 3 hands input and owner to Memoizer.b,
 * kind 0 throws, and any other value goes to Memoizer.a.
 */
package com.google.common.cache

import app.core.SwitchCallbackFunction
import com.google.firebase.remoteconfig.internal.ConfigCacheClient
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigStorageClient
import com.syladex.fc.services.ads.views.WorkDatabaseFunction
import database.DbCalls
import persistence.DependencyDao
import persistence.WorkSpec
import persistence.WorkSpecDao
import androidx.work.Logger as Logger2
import work.RetryResult
import work.SuccessResult
import work.WorkInfoState
import work.WorkerResult
import worker.FailureOutcome
import worker.InterruptedOutcome
import worker.ResultOutcome
import worker.WorkerLogTags
import worker.WorkerOutcome
import worker.WorkerWrapper
import java.io.FileOutputStream
import java.util.concurrent.Callable
import java.util.function.Function
import org.apache.commons.lang3.concurrent.Computable
import org.apache.commons.lang3.concurrent.Memoizer

class a_2 : Callable<Any?> {

    /**
     * Selects the branch taken by call(); it cannot change after construction.
     */
    val kind: Int
    /**
     * Cast to ConfigCacheClient in kind 1 and to WorkerOutcome in kind 2, and passed as the second
     * argument to Memoizer for kind 3 and any other value.
     */
    val owner: Any?
    val input: Any?

    constructor(kind: Int, input: Any?, value: Any?, flag: Boolean) : super() {
        // This constructor ignores flag and stores value as owner; note that the other constructor
        // takes owner first and kind last, so the argument order differs.
        this.kind = kind
        this.input = input
        owner = value
    }

    constructor(owner: Any?, input: Any?, kind: Int) : super() {
        this.kind = kind
        this.owner = owner
        this.input = input
    }

    override fun call(): Any? {
        when(kind) {
            0 -> {
                // Kind 0 does no work and always ends in a NullPointerException.
                throw NullPointerException()
            }

            1 -> {
                val configCacheClient: ConfigCacheClient = owner as ConfigCacheClient
                val configContainer: ConfigContainer = input as ConfigContainer
                val configStorageClient: ConfigStorageClient = configCacheClient.b
                // Locking on the storage client makes calls of this branch that share a client
                // write one at a time, so their bytes cannot interleave in the file.
                synchronized(configStorageClient) {
                    val openFileOutput: FileOutputStream =
                        configStorageClient.a.openFileOutput(
                            configStorageClient.b,
                            0
                        )
                    try {
                        // The container's a is written as its toString() text encoded as UTF-8.
                        openFileOutput.write(configContainer.a.toString().toByteArray(charset("UTF-8")))
                    } catch (th: Throwable) {
                        // On a failed write the stream is closed before the error is rethrown, so
                        // it is not left open; the success path closes it below.
                        openFileOutput.close()
                        throw th
                    }
                    openFileOutput.close()
                }
                // The write has no result, so kind 1 returns null.
                return null
            }

            2 -> {
                val result: WorkerResult
                val state: WorkInfoState?
                val worker: WorkerWrapper = input as WorkerWrapper
                val workSpec: WorkSpec = worker.workSpec
                val workSpecId: String = worker.workSpecId
                // Stays false unless a retry, an unfinished non-running state or an interruption
                // needs the work to run again; it becomes the returned Boolean.
                var needsScheduling: Boolean = false
                val workSpecDao: WorkSpecDao = worker.workSpecDao
                when (val workerResult = owner as WorkerOutcome) {
                    is ResultOutcome -> {
                        result = workerResult.result
                        val dao: WorkSpecDao = workSpecDao
                        // The state is read before the database call below and is the only state
                        // the rest of this branch looks at.
                        state = dao!!.getState(workSpecId)
                        // Performed for every result outcome, whatever state was just read.
                        DbCalls.perform(
                            worker.database.workProgressDao().database,
                            false,
                            true,
                            WorkDatabaseFunction(workSpecId, 9)
                        )
                        // A null state means there is no spec for the id; nothing more happens and
                        // false is returned.
                        if (state != null) {
                            // Only a RUNNING spec takes its result; any other unfinished state is
                            // rescheduled below, and a finished one is left alone.
                            if (state == WorkInfoState.RUNNING) {
                                val description: String = worker.description
                                if (result as? SuccessResult != null) {
                                    val tag: String = WorkerLogTags.TAG
                                    StringBuilder().apply {
                                        append("Worker result SUCCESS for ")
                                        append(description)
                                        Logger2.get().info(tag, this.toString())
                                    }
                                    // Periodic specs go through resetPeriodic() instead of being
                                    // set to SUCCEEDED, so their dependants are not examined in
                                    // this pass.
                                    if (workSpec!!.isPeriodic()) {
                                        worker.resetPeriodic()
                                    } else {
                                        workSpecDao.setState(workSpecId, WorkInfoState.SUCCEEDED)
                                        val result2: SuccessResult = result as SuccessResult
                                        // The success output data is passed, with the id, to a
                                        // database call run on the DAO's executor.
                                        DbCalls.perform(
                                            workSpecDao.executor,
                                            false,
                                            true,
                                            SwitchCallbackFunction(
                                                result2.outputData,
                                                workSpecId,
                                                19
                                            )
                                        )
                                        // Taken once before the loop, so every dependant enqueued
                                        // in this pass gets the same enqueue time.
                                        val currentTimeMillis: Long = System.currentTimeMillis()
                                        val dependencyDao: DependencyDao = worker.dependencyDao
                                        // Iterates the ids returned for this spec by the code-4
                                        // query.
                                        for (str2 in DbCalls.perform(dependencyDao.database, true, false, WorkDatabaseFunction(workSpecId, 4)) as List<String>) {
                                            // A dependant is enqueued only when it is BLOCKED and
                                            // the code-5 check on its own id returns true; every
                                            // other dependant keeps its state.
                                            if ( workSpecDao!!.getState(str2)  == WorkInfoState.BLOCKED &&
                                                (DbCalls.perform(
                                                    dependencyDao.database,
                                                    true,
                                                    false,
                                                    WorkDatabaseFunction(str2, 5)
                                                ) as Boolean)
                                            ) {
                                                val str3: String = WorkerLogTags.TAG
                                                StringBuilder().apply {
                                                    append("Setting status to enqueued for ")
                                                    append(str2)
                                                    Logger2.get().info(str3, toString())
                                                }
                                                // The state is changed before the enqueue time is
                                                // written, and both use the dependant's id, not the
                                                // finished spec's.
                                                workSpecDao!!.setState(str2, WorkInfoState.ENQUEUED)
                                                workSpecDao!!.setEnqueueTime(currentTimeMillis, str2)
                                            }
                                        }
                                    }
                                } else {
                                    // A retry reschedules with -256 and reports that scheduling is
                                    // needed.
                                    if (result as? RetryResult != null) {
                                        val str4: String = WorkerLogTags.TAG
                                        StringBuilder().apply {
                                            append("Worker result RETRY for ")
                                            append(description)
                                            Logger2.get().info(str4, toString())
                                        }
                                        worker.rescheduleWork(-256)
                                        needsScheduling = true
                                    } else {
                                        // Any result that is neither success nor retry is treated
                                        // as a failure.
                                        val str5: String = WorkerLogTags.TAG
                                        StringBuilder().apply {
                                            append("Worker result FAILURE for ")
                                            append(description)
                                            Logger2.get().info(str5, toString())
                                        }
                                        // As with success, a periodic spec is reset rather than
                                        // marked failed.
                                        if (workSpec!!.isPeriodic()) {
                                            worker.resetPeriodic()
                                        } else {
                                            worker.setFailed(result)
                                        }
                                    }
                                }
                            } else if (!state.isFinished()) {
                                // For example, a spec found ENQUEUED instead of RUNNING is
                                // rescheduled with -512 and true is returned.
                                worker.rescheduleWork(-512)
                                needsScheduling = true
                            }
                        }
                        // call() returns Any?, so the flag is returned boxed.
                        return java.lang.Boolean.valueOf(needsScheduling)
                    }

                    is FailureOutcome -> {
                        // A failure outcome is recorded at once without reading the state, and
                        // false is returned.
                        worker.setFailed(workerResult.result)
                        return java.lang.Boolean.valueOf(needsScheduling)
                    }

                    is InterruptedOutcome -> {
                        // The same delay is used for the backoff and for the next schedule time
                        // below.
                        val delay: Int = workerResult.backoffDelay
                        // A null interrupted flag counts as not interrupted and falls through to
                        // the state check.
                        if (workSpec!!.interrupted == true) {
                            val str8: String = WorkerLogTags.TAG
                            StringBuilder().apply {
                                append("Worker ")
                                append(workSpec.workerClassName)
                                append(" was interrupted. Backing off.")
                                Logger2.get().warning(str8, toString())
                            }
                            worker.rescheduleWork(delay)
                            needsScheduling = true
                            return java.lang.Boolean.valueOf(needsScheduling)
                        }
                        // The state is read again here because this outcome carries no result to
                        // act on.
                        val state2: WorkInfoState? = workSpecDao!!.getState(workSpecId)
                        // A missing or finished spec is only logged, and false is returned.
                        if (state2 == null || state2.isFinished()) {
                            val str9: String = WorkerLogTags.TAG
                            StringBuilder().apply {
                                append("Status for ")
                                append(workSpecId)
                                append(" is ")
                                append(state2)
                                append(" ; not doing any work")
                                Logger2.get().warning(str9, toString())
                            }
                            return java.lang.Boolean.valueOf(needsScheduling)
                        }
                        val str10: String = WorkerLogTags.TAG
                        StringBuilder().apply {
                            append("Status for ")
                            append(workSpecId)
                            append(" is ")
                            append(state2)
                            append("; not doing any work and rescheduling for later execution")
                            Logger2.get().warning(str10, toString())
                        }
                        // Otherwise the spec goes back to ENQUEUED with the backoff delay as its
                        // next schedule time and -1 as its last enqueue time.
                        workSpecDao.setState(workSpecId, WorkInfoState.ENQUEUED)
                        workSpecDao.setNextScheduleTime(delay, workSpecId)
                        workSpecDao.setLastEnqueueTime(-1L, workSpecId)
                        needsScheduling = true
                        return java.lang.Boolean.valueOf(needsScheduling)
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }

            3 -> {
                // Kind 3 treats input as a Computable and passes owner as its argument.
                return Memoizer.b(input as Computable<Any?, Any?>, owner)
            }

            else -> {
                // Every kind not handled above, negative values included, reaches this call.
                return Memoizer.a(input as Function<Any?, Any?>, owner)
            }
        }
    }
}
