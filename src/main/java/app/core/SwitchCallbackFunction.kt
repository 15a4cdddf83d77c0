/*
 * Packs many one-argument callbacks into one function object. Two values are captured at
 * construction, and invoke(p) picks a branch by caseIndex, casts receiver, argument and p to the
 * types that branch needs, and returns the branch's result. Some branches only forward the three
 * values to a static handler. Others act directly: they signal a channel when a file name matches,
 * cancel a job before passing on a state, or run SQL against the workspec table. The SQL branches
 * close their statement in a finally block, so it is released even when a step throws.
 */
package app.core

import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType
import com.syladex.fc.infrastructure.receivers.SpacedAlertReceiver
import com.syladex.fc.infrastructure.receivers.UserAlertReceiver
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.WordEditDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.features.category_navigation.items.CategoryNavigationSelectedItems
import com.syladex.fc.presentation.features.category_navigation.screens.CategoryNavigationActivity
import com.syladex.fc.services.data_manipulation.intents.backup.AutoBackupDataIntent
import android.content.Context
import java.io.File
import java.util.ArrayList
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.future.FutureKt

/*
Class: SwitchCallbackFunction
Responsibility: one-argument function whose body is chosen by caseIndex
in: receiver and argument = the captured values, p = the call argument
out: Any? (result of the chosen body)
*/
@Suppress("UNCHECKED_CAST")
class SwitchCallbackFunction(
    @JvmField val receiver: Any?,
    @JvmField val argument: Any?,
    @JvmField val caseIndex: Int
) : (Any?) -> Any? {

    /**
     * caseIndex is a val, so one instance always runs the same branch. A p of the wrong type
     * throws ClassCastException at its cast. Casts such as p as Boolean? or p as Throwable? accept
     * null, while the non-null casts throw on it.
     */
    override fun invoke(p: Any?): Any? {
        // caseIndex values 0 to 21 each have a branch. Any other value, including negatives,
        // reaches the else branch.
        return when (caseIndex) {
            0 -> {
                val fileName = receiver as File
                val sendCh = argument as ProducerScope<Unit>
                // The channel is signalled only on an exact, case-sensitive match with the file's
                // name, and a null p never matches. trySendBlocking blocks the calling thread
                // until the channel takes the Unit or is closed, and its result is ignored.
                if ((p as String?) == fileName.name) sendCh.trySendBlocking(Unit)
                Unit
            }
            1 -> SpacedAlertReceiver.handleResult(
                receiver as SpacedAlertReceiver,
                argument as Context,
                p as h3.g0_2
            )
            2 -> UserAlertReceiver.handleResult(
                receiver as UserAlertReceiver,
                argument as Context,
                p as h3.g0_2
            )
            3 -> WordEditDialog.onDialogResult(
                receiver as WordEditDialog,
                argument as AgreementType,
                p as SyladexPopupDialog.DialogResult
            )
            4 -> MainApplication.onBackupResult(
                receiver as MainApplication,
                argument as AutoBackupDataIntent,
                p as Boolean?
            )
            5 -> CategoryNavigationActivity.onDialogResult(
                receiver as CategoryNavigationActivity,
                argument as CategoryNavigationSelectedItems,
                p as SyladexPopupDialog.DialogResult
            )
            6 -> io.ktor.client.engine.`a_2$c`.a(
                receiver as io.ktor.client.a_2,
                argument as io.ktor.client.statement.HttpResponse,
                p as Throwable?
            )
            7 -> io.ktor.client.engine.m_2.a(
                receiver as io.ktor.http.Headers,
                argument as io.ktor.http.content.OutgoingContent,
                p as io.ktor.http.HeadersBuilder
            )
            8 -> io.ktor.client.plugins.websocket.BuildersKt.r(
                receiver as Int?,
                argument as (Any?) -> Unit,
                p as io.ktor.client.request.e_2
            )
            9 -> kotlinx.coroutines.android.HandlerContext.e(
                receiver as kotlinx.coroutines.android.HandlerContext,
                argument as androidx.appcompat.app.v_2,
                p as Throwable?
            )
            10 -> FutureKt.b(
                receiver as CompletableFuture<*>,
                argument as Deferred<*>,
                p as Throwable?
            )
            11 -> {
                val deferred = receiver as Job
                val sendCh: SendChannel<l3.c_2> = argument as ProducerScope<l3.c_2>
                val state = p as l3.c_2
                // The job is cancelled before the state is offered. trySend neither suspends nor
                // blocks, so if the channel is full or closed the state is dropped without error.
                deferred.cancel()
                sendCh.trySend(state)
                Unit
            }
            // Branches 12 to 16, 20 and 21 share one shape. p is cast to r2.a_2 and passed, with
            // the captured argument, to c on the receiver's b. The branch yields Unit whatever c
            // returns.
            12 -> {
                val conn = p as r2.a_2
                (receiver as p3.c_2).b.c(conn, argument as p3.a_2)
                Unit
            }
            13 -> {
                val conn = p as r2.a_2
                (receiver as p3.e_2).b.c(conn, argument as p3.d_2)
                Unit
            }
            14 -> {
                val conn = p as r2.a_2
                (receiver as p3.i_2).b.c(conn, argument as p3.g_2)
                Unit
            }
            15 -> {
                val conn = p as r2.a_2
                (receiver as p3.l_2).b.c(conn, argument as p3.k_2)
                Unit
            }
            16 -> {
                val conn = p as r2.a_2
                (receiver as p3.n_2).b.c(conn, argument as p3.m_2)
                Unit
            }
            17 -> {
                val conn = p as r2.a_2
                val workId = argument as String
                // The indices 1 and 2 used below line up, in order, with the state and id
                // placeholders of this UPDATE.
                val stmt = conn.a0("UPDATE workspec SET state=? WHERE id=?")
                // The branch's value is what ze.g_2.s(conn) returns as the try block's last
                // expression. The finally block closes the statement without changing that value.
                try {
                    stmt.q(1, re.b_2.I(receiver as h3.f0_2))
                    stmt.Z0(2, workId)
                    stmt.Y()
                    ze.g_2.s(conn)
                } finally {
                    stmt.close()
                }
            }
            18 -> {
                val labelName = receiver as String
                val queries = argument as p3.w_2
                val conn = p as r2.a_2
                // The SELECT lists 23 columns, which are read by position 0 to 22 (0 is id, 1
                // state, 14 initial_delay). Reordering a column means shifting every index below.
                // Only rows whose id appears in workname under labelName are selected.
                val stmt = conn.a0(
                    "SELECT id, state, output, run_attempt_count, generation, " +
                        "required_network_type, required_network_request, requires_charging, " +
                        "requires_device_idle, requires_battery_not_low, requires_storage_not_low, " +
                        "trigger_content_update_delay, trigger_max_content_delay, content_uri_triggers, " +
                        "initial_delay, interval_duration, flex_duration, backoff_policy, " +
                        "backoff_delay_duration, last_enqueue_time, " +
                        "period_count, next_schedule_time_override, stop_reason " +
                        "FROM workspec WHERE id IN " +
                        "(SELECT work_spec_id FROM workname WHERE name=?)"
                )
                try {
                    stmt.Z0(1, labelName)
                    val labelMap = w.e_2<String, ArrayList<String>>(0)
                    val progressMap = w.e_2<String, ArrayList<h3.i_2>>(0)
                    // In the first pass, each id from column 0 gets one empty list in both maps.
                    // The containsKey checks stop a repeated id from replacing a list already
                    // present.
                    while (stmt.Y()) {
                        val spid = stmt.getText(0)
                        if (!labelMap.containsKey(spid)) labelMap.put(spid, ArrayList())
                        val spid2 = stmt.getText(0)
                        if (!progressMap.containsKey(spid2)) progressMap.put(spid2, ArrayList())
                    }
                    // reset() lets the same statement be walked a second time. Between the passes,
                    // queries.b and queries.a receive the connection and the maps keyed by every
                    // selected id.
                    stmt.reset()
                    queries.b(conn, labelMap)
                    queries.a(conn, progressMap)

                    val result = ArrayList<p3.p_2>()
                    // The second pass adds one p3.p_2 per row, in the order the rows come back.
                    // With no matching rows, both loops run zero times and the branch returns an
                    // empty list.
                    while (stmt.Y()) {
                        val id = stmt.getText(0)
                        // Integer columns come back as Long and are narrowed with toInt(), which
                        // keeps the low 32 bits, so a stored 4294967297 reads as 1.
                        val state = re.b_2.B(stmt.getLong(1).toInt())
                        val output = com.bumptech.glide.d_2.m(stmt.getBlob(2))
                        val runAttempt = stmt.getLong(3).toInt()
                        val generation = stmt.getLong(4).toInt()
                        val initDelay = stmt.getLong(14)
                        val interval = stmt.getLong(15)
                        val flex = stmt.getLong(16)
                        val backoffP = re.b_2.y(stmt.getLong(17).toInt())
                        val backoffD = stmt.getLong(18)
                        val lastEnq = stmt.getLong(19)
                        val periodCnt = stmt.getLong(20).toInt()
                        val nextSched = stmt.getLong(21)
                        val stopR = stmt.getLong(22).toInt()
                        val netType = re.b_2.z(stmt.getLong(5).toInt())
                        val netReq = re.b_2.P(stmt.getBlob(6))
                        // Flag columns become Boolean by comparison with 0: a stored 1 gives true
                        // and 0 gives false.
                        val cCharge = stmt.getLong(7).toInt() != 0
                        val cIdle = stmt.getLong(8).toInt() != 0
                        val cStorage = stmt.getLong(9).toInt() != 0
                        val cBattery = stmt.getLong(10).toInt() != 0
                        val tCUD = stmt.getLong(11)
                        val tMCD = stmt.getLong(12)
                        val tcu = re.b_2.c(stmt.getBlob(13))
                        val constraints = h3.e_2(netReq, netType, cCharge, cIdle, cStorage, cBattery, tCUD, tMCD, tcu)
                        // Column 0 is passed with each map to l9.b0_2.V. The casts to List<String>
                        // and List<h3.i_2> are not checked for element type at runtime.
                        val tags = l9.b0_2.V(stmt.getText(0), labelMap) as List<String>
                        val progress = l9.b0_2.V(stmt.getText(0), progressMap) as List<h3.i_2>

                        // The arguments follow the constructor's order, not the column order:
                        // initDelay, interval and flex come right after output, and runAttempt
                        // comes only after constraints.
                        result.add(p3.p_2(id, state, output, initDelay, interval, flex, constraints, runAttempt, backoffP, backoffD, lastEnq, periodCnt, generation, nextSched, stopR, tags, progress))
                    }
                    result
                } finally {
                    stmt.close()
                }
            }
            19 -> {
                val output = receiver as h3.i_2
                val workId = argument as String
                val conn = p as r2.a_2
                // Only the output column of the row with id workId is written. Unlike branch 17,
                // this branch ends with Unit rather than a result from the connection.
                val stmt = conn.a0("UPDATE workspec SET output=? WHERE id=?")
                try {
                    stmt.u(1, com.bumptech.glide.d_2.B(output))
                    stmt.Z0(2, workId)
                    stmt.Y()
                } finally {
                    stmt.close()
                }
                Unit
            }
            20 -> {
                val conn = p as r2.a_2
                (receiver as p3.w_2).b.c(conn, argument as p3.q_2)
                Unit
            }
            21 -> {
                val conn = p as r2.a_2
                (receiver as p3.y_2).b.c(conn, argument as p3.x_2)
                Unit
            }
            else -> return io.ktor.http.auth.HttpAuthHeader.Parameterized.a(
                receiver as io.ktor.http.auth.HttpAuthHeader.Parameterized,
                argument as io.ktor.http.auth.HeaderValueEncoding,
                p as io.ktor.http.HeaderValueParam
            )
        }
    }
}
