/*
 * Bundles many one-argument operations into one callable object, where kind picks the operation
 * and the stored argument is the string every operation uses. Kinds 0 to 2 pass the argument to
 * view binding and listener matching helpers. Kinds 3 to 21 treat the input as a database
 * connection: each prepares one SQL statement, binds the argument as its only parameter, reads or
 * changes rows in the work tables (workspec, dependency, workname, worktag, Preference,
 * SystemIdInfo, WorkProgress) and closes the statement in a finally block. Kind 22 merges the
 * argument with a string input, and every other kind slices it by a slot. The input type each kind
 * expects is fixed, so a wrong pairing of kind and input fails at the cast with
 * ClassCastException.
 */
package com.syladex.fc.services.ads.views

import android.widget.Button
import android.widget.TextView

import com.bumptech.glide.d_2
import com.syladex.fc.services.data_manipulation.managers.WorkerListenerManager
import com.syladex.fc.services.data_manipulation.value_objects.WorkerListenerInfo

import common.Unit

import converters.WorkTypeConverters

import database.CursorUtil

import dialogs.DialogButtonHelper

import kotlin.Function1 as OneArgFunction

import app.grammar.LanguagePair2

import model.WorkSpec
import model.WorkSpecIdAndState

import slots.FirstSlot

import sql.ClickHandler
import sql.Statement

import strings.TextUtils2

import uri.UriResolver2

import work.BackoffPolicy
import work.BuilderClickListener
import work.InputData
import work.NetworkType
import work.OutOfQuotaPolicy
import work.WorkInfoState

/**
 * Single-argument function whose behaviour is selected by [kind]; [argument] is the
 * string value shared by all variants.
 */
class WorkDatabaseFunction(
    @JvmField val argument: String,
    @JvmField val kind: Int,
) : OneArgFunction<Any?, Any?> {
    /**
     * The result type depends on kind: a Boolean, a list, a nullable Long, WorkSpec or state,
     * whatever UriResolver2.countChanges returns, the shared done object, a String, or the result
     * of a helper call.
     */
    override fun invoke(input: Any?): Any? {
        // Returned by the write kinds that have no result of their own (7, 9, 17 and 20), so they
        // still give a non-null value.
        val done = Unit.INSTANCE
        // A var only because kind 22 replaces it with the merged text. It is local, so the
        // argument field itself never changes between calls.
        var value = argument
        return when (kind) {
            // Kinds 0 and 1 hand the argument to NativeAdView with the input cast to the matching
            // widget type, and return what that call returns.
            0 -> NativeAdView.bindTextView(value, input as TextView)
            1 -> NativeAdView.bindButton(value, input as Button)
            2 -> WorkerListenerManager.matches(value, input as WorkerListenerInfo)
            3 -> {
                // Every database kind casts the input to ClickHandler and uses its prepare as the
                // connection, so passing any other object for kinds 3 to 21 throws.
                val connection = input as ClickHandler
                // COUNT(*)>0 always yields exactly one row holding 1 or 0, so step() succeeds and
                // the read decides the answer: true when at least one dependency row names the
                // argument as its prerequisite.
                val statement: Statement = connection.prepare("SELECT COUNT(*)>0 FROM dependency WHERE prerequisite_id=?")
                try {
                    statement.bindText(1, value)
                    statement.step() && statement.getLong(0).toInt() != 0
                } finally {
                    // Closing in finally frees the statement even when binding or reading throws;
                    // every database kind below follows the same pattern.
                    statement.close()
                }
            }
            4 -> {
                val connection = input as ClickHandler
                // Collects the ids of work specs that list the argument as a prerequisite, in the
                // order the rows are returned; no dependents gives an empty list, never null.
                val statement: Statement = connection.prepare("SELECT work_spec_id FROM dependency WHERE prerequisite_id=?")
                try {
                    statement.bindText(1, value)
                    val result = ArrayList<String>()
                    while (statement.step()) {
                        result.add(statement.getText(0))
                    }
                    result
                } finally {
                    statement.close()
                }
            }
            5 -> {
                val connection = input as ClickHandler
                // True when no prerequisite of the work spec has a workspec row with a state other
                // than 2, so a spec with no prerequisites also gives true. For example,
                // prerequisites in states 2 and 2 give true, while 2 and 1 give false.
                val statement: Statement = connection.prepare("SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)")
                try {
                    statement.bindText(1, value)
                    statement.step() && statement.getLong(0).toInt() != 0
                } finally {
                    statement.close()
                }
            }
            6 -> {
                val connection = input as ClickHandler
                val statement: Statement = connection.prepare("SELECT long_value FROM Preference where `key`=?")
                try {
                    statement.bindText(1, value)
                    // Null covers two cases: no row for the key, and a row whose long_value is
                    // NULL. isNull is checked before getLong so a NULL column is not read as a
                    // number.
                    if (statement.step() && !statement.isNull(0)) statement.getLong(0) else null
                } finally {
                    statement.close()
                }
            }
            7 -> {
                val connection = input as ClickHandler
                val statement: Statement = connection.prepare("DELETE FROM SystemIdInfo where work_spec_id=?")
                try {
                    statement.bindText(1, value)
                    // step() runs the DELETE once and its Boolean result is discarded; done is
                    // returned whether or not any row matched.
                    statement.step()
                } finally {
                    statement.close()
                }
                done
            }
            8 -> {
                val connection = input as ClickHandler
                // Duplicate names are kept here, unlike the tag query in kind 21, which uses
                // DISTINCT.
                val statement: Statement = connection.prepare("SELECT name FROM workname WHERE work_spec_id=?")
                try {
                    statement.bindText(1, value)
                    val result = ArrayList<String>()
                    while (statement.step()) {
                        result.add(statement.getText(0))
                    }
                    result
                } finally {
                    statement.close()
                }
            }
            9 -> {
                val connection = input as ClickHandler
                val statement: Statement = connection.prepare("DELETE from WorkProgress where work_spec_id=?")
                try {
                    statement.bindText(1, value)
                    statement.step()
                } finally {
                    statement.close()
                }
                done
            }
            10 -> {
                val connection = input as ClickHandler
                // Column indexes are resolved by name rather than by position, so the order of
                // columns in SELECT * does not matter as long as every named column exists.
                val statement: Statement = connection.prepare("SELECT * FROM workspec WHERE id=?")
                try {
                    statement.bindText(1, value)
                    val idColumn = CursorUtil.getColumnIndexOrThrow(statement, "id")
                    val stateColumn = CursorUtil.getColumnIndexOrThrow(statement, "state")
                    val workerClassNameColumn = CursorUtil.getColumnIndexOrThrow(statement, "worker_class_name")
                    val inputMergerClassNameColumn = CursorUtil.getColumnIndexOrThrow(statement, "input_merger_class_name")
                    val inputColumn = CursorUtil.getColumnIndexOrThrow(statement, "input")
                    val outputColumn = CursorUtil.getColumnIndexOrThrow(statement, "output")
                    val initialDelayColumn = CursorUtil.getColumnIndexOrThrow(statement, "initial_delay")
                    val intervalDurationColumn = CursorUtil.getColumnIndexOrThrow(statement, "interval_duration")
                    val flexDurationColumn = CursorUtil.getColumnIndexOrThrow(statement, "flex_duration")
                    val runAttemptCountColumn = CursorUtil.getColumnIndexOrThrow(statement, "run_attempt_count")
                    val backoffPolicyColumn = CursorUtil.getColumnIndexOrThrow(statement, "backoff_policy")
                    val backoffDelayDurationColumn = CursorUtil.getColumnIndexOrThrow(statement, "backoff_delay_duration")
                    val lastEnqueueTimeColumn = CursorUtil.getColumnIndexOrThrow(statement, "last_enqueue_time")
                    val minimumRetentionDurationColumn = CursorUtil.getColumnIndexOrThrow(statement, "minimum_retention_duration")
                    val scheduleRequestedAtColumn = CursorUtil.getColumnIndexOrThrow(statement, "schedule_requested_at")
                    val runInForegroundColumn = CursorUtil.getColumnIndexOrThrow(statement, "run_in_foreground")
                    val outOfQuotaPolicyColumn = CursorUtil.getColumnIndexOrThrow(statement, "out_of_quota_policy")
                    val periodCountColumn = CursorUtil.getColumnIndexOrThrow(statement, "period_count")
                    val generationColumn = CursorUtil.getColumnIndexOrThrow(statement, "generation")
                    val nextScheduleTimeOverrideColumn = CursorUtil.getColumnIndexOrThrow(statement, "next_schedule_time_override")
                    val nextScheduleTimeOverrideGenerationColumn = CursorUtil.getColumnIndexOrThrow(statement, "next_schedule_time_override_generation")
                    val stopReasonColumn = CursorUtil.getColumnIndexOrThrow(statement, "stop_reason")
                    val traceTagColumn = CursorUtil.getColumnIndexOrThrow(statement, "trace_tag")
                    val backoffOnSystemInterruptionsColumn = CursorUtil.getColumnIndexOrThrow(statement, "backoff_on_system_interruptions")
                    val requiredNetworkTypeColumn = CursorUtil.getColumnIndexOrThrow(statement, "required_network_type")
                    val requiredNetworkRequestColumn = CursorUtil.getColumnIndexOrThrow(statement, "required_network_request")
                    val requiresChargingColumn = CursorUtil.getColumnIndexOrThrow(statement, "requires_charging")
                    val requiresDeviceIdleColumn = CursorUtil.getColumnIndexOrThrow(statement, "requires_device_idle")
                    val requiresBatteryNotLowColumn = CursorUtil.getColumnIndexOrThrow(statement, "requires_battery_not_low")
                    val requiresStorageNotLowColumn = CursorUtil.getColumnIndexOrThrow(statement, "requires_storage_not_low")
                    val triggerContentUpdateDelayColumn = CursorUtil.getColumnIndexOrThrow(statement, "trigger_content_update_delay")
                    val triggerMaxContentDelayColumn = CursorUtil.getColumnIndexOrThrow(statement, "trigger_max_content_delay")
                    val contentUriTriggersColumn = CursorUtil.getColumnIndexOrThrow(statement, "content_uri_triggers")
                    // Only the first matching row is read; with no match the result is null rather
                    // than an exception.
                    if (statement.step()) {
                        val id = statement.getText(idColumn)
                        // Enum-like columns are stored as integers and decoded through
                        // WorkTypeConverters. Boolean columns use any non-zero integer as true, so
                        // 1 gives true and 0 gives false.
                        val state = WorkTypeConverters.intToState(statement.getLong(stateColumn).toInt())
                        val workerClassName = statement.getText(workerClassNameColumn)
                        val inputMergerClassName = statement.getText(inputMergerClassNameColumn)
                        val inputBlob = statement.getBlob(inputColumn)
                        val emptyData = InputData.EMPTY
                        val inputData = d_2.m(inputBlob)
                        val outputData = d_2.m(statement.getBlob(outputColumn))
                        val initialDelay = statement.getLong(initialDelayColumn)
                        val intervalDuration = statement.getLong(intervalDurationColumn)
                        val flexDuration = statement.getLong(flexDurationColumn)
                        val runAttemptCount = statement.getLong(runAttemptCountColumn).toInt()
                        val backoffPolicy: BackoffPolicy = WorkTypeConverters.intToBackoffPolicy(statement.getLong(backoffPolicyColumn).toInt())
                        val backoffDelayDuration = statement.getLong(backoffDelayDurationColumn)
                        val lastEnqueueTime = statement.getLong(lastEnqueueTimeColumn)
                        val minimumRetentionDuration = statement.getLong(minimumRetentionDurationColumn)
                        val scheduleRequestedAt = statement.getLong(scheduleRequestedAtColumn)
                        val runInForeground = statement.getLong(runInForegroundColumn).toInt() != 0
                        val outOfQuotaPolicy: OutOfQuotaPolicy = WorkTypeConverters.intToOutOfQuotaPolicy(statement.getLong(outOfQuotaPolicyColumn).toInt())
                        val periodCount = statement.getLong(periodCountColumn).toInt()
                        val generation = statement.getLong(generationColumn).toInt()
                        val nextScheduleTimeOverride = statement.getLong(nextScheduleTimeOverrideColumn)
                        val nextScheduleTimeOverrideGeneration = statement.getLong(nextScheduleTimeOverrideGenerationColumn).toInt()
                        val stopReason = statement.getLong(stopReasonColumn).toInt()
                        // trace_tag and backoff_on_system_interruptions are read as nullable, so
                        // NULL stays null instead of becoming a value. For the second one, a
                        // stored 0 gives false, 1 gives true and NULL gives null.
                        val traceTag: String? = if (statement.isNull(traceTagColumn)) null else statement.getText(traceTagColumn)
                        val backoffOnSystemInterruptionsValue: Int? =
                            if (statement.isNull(backoffOnSystemInterruptionsColumn)) null
                            else statement.getLong(backoffOnSystemInterruptionsColumn).toInt()
                        val backoffOnSystemInterruptions: Boolean? =
                            if (backoffOnSystemInterruptionsValue != null) backoffOnSystemInterruptionsValue != 0 else null
                        val requiredNetworkType: NetworkType = WorkTypeConverters.intToNetworkType(statement.getLong(requiredNetworkTypeColumn).toInt())
                        val requiredNetworkRequest: LanguagePair2 = WorkTypeConverters.bytesToLanguagePair(statement.getBlob(requiredNetworkRequestColumn))
                        val requiresCharging = statement.getLong(requiresChargingColumn).toInt() != 0
                        val requiresDeviceIdle = statement.getLong(requiresDeviceIdleColumn).toInt() != 0
                        val requiresBatteryNotLow = statement.getLong(requiresBatteryNotLowColumn).toInt() != 0
                        val requiresStorageNotLow = statement.getLong(requiresStorageNotLowColumn).toInt() != 0
                        val triggerContentUpdateDelay = statement.getLong(triggerContentUpdateDelayColumn)
                        val triggerMaxContentDelay = statement.getLong(triggerMaxContentDelayColumn)
                        val contentUriTriggers = WorkTypeConverters.bytesToContentUriTriggers(statement.getBlob(contentUriTriggersColumn))
                        // The nine constraint columns become one BuilderClickListener, which
                        // WorkSpec takes as a single argument between flexDuration and
                        // runAttemptCount. Both constructors are called positionally, so the
                        // arguments must stay in their parameter order.
                        val constraints = BuilderClickListener(
                            requiredNetworkRequest, requiredNetworkType, requiresCharging, requiresDeviceIdle,
                            requiresBatteryNotLow, requiresStorageNotLow, triggerContentUpdateDelay,
                            triggerMaxContentDelay, contentUriTriggers
                        )
                        WorkSpec(
                            id, state, workerClassName, inputMergerClassName, inputData, outputData,
                            initialDelay, intervalDuration, flexDuration, constraints, runAttemptCount,
                            backoffPolicy, backoffDelayDuration, lastEnqueueTime, minimumRetentionDuration,
                            scheduleRequestedAt, runInForeground, outOfQuotaPolicy, periodCount, generation,
                            nextScheduleTimeOverride, nextScheduleTimeOverrideGeneration, stopReason, traceTag,
                            backoffOnSystemInterruptions
                        )
                    } else {
                        null
                    }
                } finally {
                    statement.close()
                }
            }
            11 -> {
                val connection = input as ClickHandler
                // Returns each work spec under the given name as its id plus decoded state,
                // reading columns by position 0 and 1 to match the SELECT list; WorkSpecIdAndState
                // is filled field by field after construction.
                val statement: Statement = connection.prepare("SELECT id, state FROM workspec WHERE id IN (SELECT work_spec_id FROM workname WHERE name=?)")
                try {
                    statement.bindText(1, value)
                    val result = ArrayList<WorkSpecIdAndState>()
                    while (statement.step()) {
                        val id = statement.getText(0)
                        val state: WorkInfoState = WorkTypeConverters.intToState(statement.getLong(1).toInt())
                        val idAndState = WorkSpecIdAndState()
                        idAndState.id = id
                        idAndState.state = state
                        result.add(idAndState)
                    }
                    result
                } finally {
                    statement.close()
                }
            }
            12 -> {
                val connection = input as ClickHandler
                val statement: Statement = connection.prepare("SELECT state FROM workspec WHERE id=?")
                try {
                    statement.bindText(1, value)
                    var state: WorkInfoState? = null
                    if (statement.step()) {
                        // Gives null when the id has no row or its state column is NULL, and
                        // otherwise the decoded state.
                        val stateValue: Int? = if (statement.isNull(0)) null else statement.getLong(0).toInt()
                        if (stateValue != null) {
                            state = WorkTypeConverters.intToState(stateValue)
                        }
                    }
                    state
                } finally {
                    statement.close()
                }
            }
            13 -> {
                val connection = input as ClickHandler
                // Ids of live work specs under the name, meaning those whose state is not 2, 3 or
                // 5; kind 15 applies the same filter by tag instead of name.
                val statement: Statement = connection.prepare("SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM workname WHERE name=?)")
                try {
                    statement.bindText(1, value)
                    val result = ArrayList<String>()
                    while (statement.step()) {
                        result.add(statement.getText(0))
                    }
                    result
                } finally {
                    statement.close()
                }
            }
            14 -> {
                val connection = input as ClickHandler
                // Moves the work spec to state 5 and picks a stop reason from its prior state: 1
                // if it was in state 1, otherwise -256. SQLite evaluates every SET expression
                // against the original row, so the CASE sees the old state even though state=5 is
                // written in the same statement.
                val statement: Statement = connection.prepare("UPDATE workspec SET stop_reason = CASE WHEN state=1 THEN 1 ELSE -256 END, state=5 WHERE id=?")
                try {
                    statement.bindText(1, value)
                    statement.step()
                    // countChanges is read on the same connection right after step() and before
                    // the statement closes, so it reflects this UPDATE.
                    UriResolver2.countChanges(connection)
                } finally {
                    statement.close()
                }
            }
            15 -> {
                val connection = input as ClickHandler
                val statement: Statement = connection.prepare("SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM worktag WHERE tag=?)")
                try {
                    statement.bindText(1, value)
                    val result = ArrayList<String>()
                    while (statement.step()) {
                        result.add(statement.getText(0))
                    }
                    result
                } finally {
                    statement.close()
                }
            }
            16 -> {
                val connection = input as ClickHandler
                // Resets run_attempt_count to zero and returns countChanges, as kinds 14 and 19
                // do.
                val statement: Statement = connection.prepare("UPDATE workspec SET run_attempt_count=0 WHERE id=?")
                try {
                    statement.bindText(1, value)
                    statement.step()
                    UriResolver2.countChanges(connection)
                } finally {
                    statement.close()
                }
            }
            17 -> {
                val connection = input as ClickHandler
                // The increment happens in SQL, so no prior read is needed; a missing id changes
                // nothing and still returns done.
                val statement: Statement = connection.prepare("UPDATE workspec SET period_count=period_count+1 WHERE id=?")
                try {
                    statement.bindText(1, value)
                    statement.step()
                } finally {
                    statement.close()
                }
                done
            }
            18 -> {
                val connection = input as ClickHandler
                // One list entry per prerequisite of the work spec, holding its output blob passed
                // through the same d_2.m call used for input and output in kind 10.
                val statement: Statement = connection.prepare("SELECT output FROM workspec WHERE id IN\n             (SELECT prerequisite_id FROM dependency WHERE work_spec_id=?)")
                try {
                    statement.bindText(1, value)
                    val result = ArrayList<InputData>()
                    while (statement.step()) {
                        val blob = statement.getBlob(0)
                        val emptyData = InputData.EMPTY
                        result.add(d_2.m(blob))
                    }
                    result
                } finally {
                    statement.close()
                }
            }
            19 -> {
                val connection = input as ClickHandler
                // Increments run_attempt_count in place; kind 16 resets the same column to zero.
                val statement: Statement = connection.prepare("UPDATE workspec SET run_attempt_count=run_attempt_count+1 WHERE id=?")
                try {
                    statement.bindText(1, value)
                    statement.step()
                    UriResolver2.countChanges(connection)
                } finally {
                    statement.close()
                }
            }
            20 -> {
                val connection = input as ClickHandler
                // Removes only the workspec row with this id; done is returned whether or not a
                // row existed.
                val statement: Statement = connection.prepare("DELETE FROM workspec WHERE id=?")
                try {
                    statement.bindText(1, value)
                    statement.step()
                } finally {
                    statement.close()
                }
                done
            }
            21 -> {
                val connection = input as ClickHandler
                // DISTINCT keeps each tag once even if it is attached more than once.
                val statement: Statement = connection.prepare("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?")
                try {
                    statement.bindText(1, value)
                    val result = ArrayList<String>()
                    while (statement.step()) {
                        result.add(statement.getText(0))
                    }
                    result
                } finally {
                    statement.close()
                }
            }
            22 -> {
                // When TextUtils2.isBlank accepts the input, the input replaces the argument only
                // if it is at least as long. For example, with an argument of length 2, an
                // accepted input of length 3 is returned, while one of length 1 keeps the
                // argument. Any other input is merged through DialogButtonHelper.combine with the
                // argument first.
                val text = input as String
                if (TextUtils2.isBlank(text)) {
                    if (text.length >= value.length) {
                        value = text
                    }
                } else {
                    value = DialogButtonHelper.combine(value, text)
                }
                value
            }
            else -> {
                // Every kind not matched above, including negative values and values above 22,
                // lands here and requires a FirstSlot input.
                val slot = input as FirstSlot
                TextUtils2.slice(value, slot)
            }
        }
    }
}
