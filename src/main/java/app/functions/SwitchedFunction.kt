/*
 * Packs many small one-argument callbacks into a single (Any?) -> Any? class: each instance stores
 * a captured object and a numeric kind, and invoke picks a branch by that kind, casts the stored
 * object and the call argument to the types that branch expects and returns its result. Most
 * branches pass both values on to another function. A few compute inline, such as rendering a type
 * projection, rendering a collection element, or reading tagged work rows from a database. Both
 * fields are fixed at construction, so one instance always runs the same branch.
 */
package app.functions

/**
 * Single function object that runs one of several captured lambdas, chosen by [kind],
 * against the captured [target] and the call argument.
 */
class SwitchedFunction(val target: Any, val kind: Int) : (Any?) -> Any? {

    /**
     * The casts happen only when invoked, so a target or argument of the wrong type, or a null
     * argument where a non-null type is expected, throws here rather than at construction.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        // Stores the argument as the holder's database and returns Unit, so this callback is used
        // only for its effect.
        0 -> { (target as DbHolder).database = p1 as s2.a_2; Unit }
        // Returns a Boolean: true when the holder's listener equals the captured wrapper, compared
        // with equals rather than by identity.
        1 -> { val holder = p1 as app.tts.TtsWrapperHolder; holder.listener == (target as com.syladex.fc.presentation.core.screens.TtsManagerListenerMainThreadWrapper) }
        2 -> io.ktor.client.a_2.d(target as io.ktor.client.a_2, p1 as Throwable)
        3 -> io.ktor.client.d_2.f(target as io.ktor.client.plugins.HttpClientPlugin<*, *>, p1 as io.ktor.client.a_2)
        4 -> io.ktor.client.plugins.cache.storage.UnlimitedStorage.a(target as kotlin.collections.Map<*, *>, p1 as io.ktor.client.plugins.cache.storage.CachedResponseData)
        5 -> io.ktor.client.plugins.logging.c(target as io.ktor.utils.io.ByteReadChannel, p1 as io.ktor.client.statement.HttpResponse)
        6 -> io.ktor.client.plugins.logging.b(target as io.ktor.client.plugins.logging.LogLevel, p1 as io.ktor.client.plugins.observer.ResponseObserverConfig)
        7 -> io.ktor.client.plugins.sse.DefaultClientSSESession.a(target as io.ktor.client.plugins.sse.DefaultClientSSESession, p1 as Throwable)
        8 -> io.ktor.http.b(target as StringBuilder, p1 as Byte)
        9 -> io.ktor.http.a(target as io.ktor.http.ContentType, p1 as String)
        10 -> io.ktor.http.cio.CIOHeaders.a(target as io.ktor.http.cio.CIOHeaders, p1 as Int)
        11 -> io.ktor.http.cio.MultipartEvent.MultipartPart.a(target as io.ktor.http.cio.MultipartEvent.MultipartPart, p1 as Throwable)
        12 -> io.ktor.util.cio.a(target as k9.n_2, p1 as Throwable)
        13 -> io.ktor.websocket.k_2.a(target as kotlinx.coroutines.CompletableJob, p1 as Throwable)
        14 -> {
            // Renders a type projection as "*", "T", "in T" or "out T"
            val proj = p1 as ha.b0_2
            val v = proj.a
            val t = proj.b
            // A null variance marks a star projection, so the type is not read in that case.
            if (v == null) {
                "*"
            } else {
                // Types of the one recognized class are rendered through their own call with true;
                // any other type falls back to toString.
                val ts = (t as? kotlin.jvm.internal.e0_2)?.b(true) ?: t.toString()
                // Ordinal 0 gives the bare type, and 1 and 2 prefix in or out; a type rendered as
                // T with ordinal 2 yields "out T". Any further ordinal throws.
                when (v.ordinal) {
                    0 -> ts
                    1 -> "in $ts"
                    2 -> "out $ts"
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        }
        15 -> kotlinx.coroutines.future.a(target as java.util.concurrent.CompletableFuture<*>, p1 as Throwable)
        16 -> kotlinx.coroutines.tasks.c(target as com.google.android.gms.tasks.CancellationTokenSource, p1 as Throwable)
        // Identity check, not equality: only the very collection that owns the element prints as
        // "(this Collection)", which keeps the rendering from recursing into itself. A null
        // element prints "null".
        17 -> if (p1 === target) "(this Collection)" else p1.toString()
        18 -> com.syladex.fc.services.data_manipulation.manipulators.GeneralManipulator.reportProgress(target as com.syladex.fc.services.data_manipulation.manipulators.GeneralManipulator, p1 as Int)
        19 -> {
            // Loads the work specs tagged with the data manipulation worker tag
            val loader = target as p3.w_2
            val connection = p1 as r2.a_2
            // The subquery picks every work spec id linked to the bound tag. Column positions in
            // this list are the indexes read below, from 0 for id to 22 for stop_reason.
            val stmt = connection.a0("SELECT id, state, output, run_attempt_count, generation, required_network_type, required_network_request, requires_charging, requires_device_idle, requires_battery_not_low, requires_storage_not_low, trigger_content_update_delay, trigger_max_content_delay, content_uri_triggers, initial_delay, interval_duration, flex_duration, backoff_policy, backoff_delay_duration, last_enqueue_time, period_count, next_schedule_time_override, stop_reason FROM workspec WHERE id IN\n            (SELECT work_spec_id FROM worktag WHERE tag=?)")
            try {
                // Binds the single placeholder, at index 1, to the fixed tag.
                stmt.Z0(1, "DataManipulationWorkerId")

                val idMap = w.e_2<String, ArrayList<Any?>>(0)
                val tagMap = w.e_2<String, ArrayList<Any?>>(0)

                // The first pass only collects ids, giving each distinct id an empty list in both
                // maps; a repeated id keeps its first list.
                while (stmt.Y()) {
                    val current0 = stmt.getText(0)
                    if (!idMap.containsKey(current0)) {
                        idMap.put(current0, ArrayList<Any?>())
                    }
                    val current02 = stmt.getText(0)
                    if (!tagMap.containsKey(current02)) {
                        tagMap.put(current02, ArrayList<Any?>())
                    }
                }
                // Rewinds the statement so the same rows can be stepped through again after the
                // maps are passed to the loader.
                stmt.reset()
                loader.b(connection, idMap)
                loader.a(connection, tagMap)

                val outerList = ArrayList<p3.p_2>()
                // The second pass builds one result per row, in query order.
                while (stmt.Y()) {
                    val id = stmt.getText(0)
                    val state = re.b_2.B(stmt.getLong(1).toInt())
                    val outputBytes = stmt.getBlob(2)
                    val emptyOutput = h3.i_2.b
                    val output = com.bumptech.glide.d_2.m(outputBytes)
                    val runAttemptCount = stmt.getLong(3).toInt()
                    val generation = stmt.getLong(4).toInt()
                    val nextScheduleTimeOverride = stmt.getLong(21)
                    val initialDelay = stmt.getLong(14)
                    val intervalDuration = stmt.getLong(15)
                    val flexDuration = stmt.getLong(16)
                    val backoffPolicy = re.b_2.y(stmt.getLong(17).toInt())
                    val backoffDelayDuration = stmt.getLong(18)
                    val lastEnqueueTime = stmt.getLong(19)
                    val periodCount = stmt.getLong(20).toInt()
                    val stopReason = stmt.getLong(22).toInt()
                    val requiredNetworkType = re.b_2.z(stmt.getLong(5).toInt())
                    val networkRequirement = re.b_2.P(stmt.getBlob(6))
                    // Flags are stored as integers: 0 reads as false and any other value as true.
                    val requiresCharging = stmt.getLong(7).toInt() != 0
                    val requiresDeviceIdle = stmt.getLong(8).toInt() != 0
                    val requiresBatteryNotLow = stmt.getLong(9).toInt() != 0
                    val requiresStorageNotLow = stmt.getLong(10).toInt() != 0
                    val triggerContentUpdateDelay = stmt.getLong(11)
                    val triggerMaxContentDelay = stmt.getLong(12)
                    val contentUriTriggers = re.b_2.c(stmt.getBlob(13))
                    val workConstraints = h3.e_2(
                        networkRequirement,
                        requiredNetworkType,
                        requiresCharging,
                        requiresDeviceIdle,
                        requiresBatteryNotLow,
                        requiresStorageNotLow,
                        triggerContentUpdateDelay,
                        triggerMaxContentDelay,
                        contentUriTriggers,
                    )
                    // getValue throws if the id is missing, which the first pass prevents by
                    // adding every id it stepped over.
                    val first = idMap.getValue(stmt.getText(0))
                    val second = tagMap.getValue(stmt.getText(0))
                    outerList.add(
                        p3.p_2(
                            id, state, output, initialDelay, intervalDuration, flexDuration,
                            workConstraints, runAttemptCount, backoffPolicy, backoffDelayDuration,
                            lastEnqueueTime, periodCount, generation, nextScheduleTimeOverride,
                            stopReason, first, second,
                        ),
                    )
                }
                // A result set with no rows yields an empty list.
                outerList
            } finally {
                // Runs whether the rows were read or an exception was thrown, so the statement is
                // closed on both paths.
                stmt.close()
            }
        }
        20 -> (target as app.values.ValueResolver).resolve(p1 as Int)
        // Any kind above 21, or a negative one, reaches the last branch.
        21 -> com.syladex.fc.presentation.bottom_sheets.contacts.ContactOptionsViewModel.onPurchaseSignal(target as com.syladex.fc.presentation.bottom_sheets.contacts.ContactOptionsViewModel, p1 as com.syladex.fc.services.billing.auxiliary.PurchaseDurationType)
        else -> com.syladex.fc.data.models.LanguageModel.onNativeLanguageSelected(target as com.syladex.fc.data.models.LanguageModel, p1 as app.grammar.Language)
    }
}
