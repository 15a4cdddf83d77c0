/*
 * Dispatches a single-argument call by kind, combining the per-call argument with three values
 * captured at construction. Kinds 1 to 8 cast the captured values and the argument and forward
 * them in a fixed order to a static handler. Kind 0 shuts down a channel and drains what is left.
 * The else branch runs a SQL query: it binds names as parameters, steps the result rows once to
 * create empty lists, lets the mapper fill them, then steps the rows again to build one p3.p_2 per
 * row. The statement is closed on every exit.
 */
package app.core

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.TaskCompletionSource
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.data.models.UserCategoryModel
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.presentation.core.helpers.InfoDialogHelper
import com.syladex.fc.presentation.core.screens.AbstractThemeActivityAppCompat
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.features.app.ApplicationViewModel
import com.syladex.fc.presentation.features.main.helpers.ActivityGameHelper

import io.ktor.client.plugins.cache.HttpCacheKt
import io.ktor.http.content.OutgoingContent

import java.util.ArrayList

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.tasks.TasksKt

// Single-argument callback over three captured values, selected by [kind].
class QueryFunction(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                // The handler is called with the cause before the queue is closed, and only then
                // are leftover elements handed to the callback with the same cause.
                val handler = first as LinkedChannelCloser
                val channel = second as ChannelGroup
                val callback = third as ChannelConsumer
                val cause = p1 as Throwable?
                handler.invoke(cause)
                val receiveChannel = channel.queue
                // Closing first means nothing new can be sent while the loop drains the queue.
                receiveChannel.close(cause)
                // Hand every element still queued to the callback.
                while (true) {
                    // getOrNull yields null once the closed queue is empty, which ends the drain
                    // with Unit; a queued null element also ends the loop at that point.
                    val value = receiveChannel.tryReceive().getOrNull() ?: return Unit
                    callback.invoke(value, cause)
                }
            }

            1 -> InfoDialogHelper.result(
                first as androidx.fragment.app.l0_2,
                second as AgreementType,
                third as Runnable,
                p1 as SyladexPopupDialog.DialogResult
            )

            2 -> ApplicationViewModel.subCategoryCreated(
                first as UserCategoryModel.OutputInfo.CreateSubCategory,
                second as IBase,
                third as ApplicationViewModel,
                p1 as IBase
            )

            3 -> ApplicationViewModel.categoryCreated(
                first as UserCategoryModel.OutputInfo.CreateCategory,
                second as IEntireDataBase,
                third as ApplicationViewModel,
                p1 as IBase
            )

            4 -> ApplicationViewModel.subCategoryMerged(
                first as UserCategoryModel.OutputInfo.MergeSubCategory,
                second as IBase,
                third as ApplicationViewModel,
                p1 as IBase
            )

            5 -> ApplicationViewModel.categoryMerged(
                first as UserCategoryModel.OutputInfo.MergeCategory,
                second as IEntireDataBase,
                third as ApplicationViewModel,
                p1 as IBase
            )

            // run makes the branch's value whatever onGameDialogResult returns.
            6 -> run {
                val activity = first as AbstractThemeActivityAppCompat
                val repository = second as IBase
                val hintManager = third as HintManager
                val result = p1 as SyladexPopupDialog.DialogResult
                val helper = ActivityGameHelper
                helper.onGameDialogResult(activity, repository, hintManager, result)
            }

            7 -> HttpCacheKt.a(
                first as OutgoingContent,
                second as (Any?) -> Any?,
                third as (Any?) -> Any?,
                p1 as String
            )

            8 -> TasksKt.a(
                first as CancellationTokenSource,
                second as Deferred<*>,
                third as TaskCompletionSource<*>,
                p1 as Throwable?
            )

            else -> {
                // Else branch: first holds the SQL text, second the names to bind, third the
                // mapper that fills the lists, and the argument is the repository the statement
                // comes from.
                val query = first as String
                val argumentNames = second as List<String>
                val mapper = third as p3.w_2
                val repository = p1 as r2.a_2
                val statement = repository.a0(query)
                try {
                    var index = 1
                    for (name in argumentNames) {
                        val nameArg = name
                        // Binding starts at index 1, so for names ["a", "b"] the first parameter
                        // gets "a" and the second gets "b".
                        statement.Z0(index, nameArg)
                        index++
                    }

                    val ingredientsMap = w.e_2<String, ArrayList<Any?>>(0)
                    val conversionsMap = w.e_2<String, ArrayList<Any?>>(0)
                    // The first pass creates one empty list per distinct column-0 text in each
                    // map; a repeated key keeps the list created for it first.
                    while (statement.Y()) {
                        val ingredientKey = statement.getText(0)
                        if (ingredientKey !in ingredientsMap) {
                            ingredientsMap[ingredientKey] = ArrayList()
                        }
                        val conversionKey = statement.getText(0)
                        if (conversionKey !in conversionsMap) {
                            conversionsMap[conversionKey] = ArrayList()
                        }
                    }
                    // The second pass relies on reset so that stepping starts again at the first
                    // row; the lists are filled by the mapper in between.
                    statement.reset()
                    // Both maps are filled before any row object is built, so each row can pick up
                    // its complete lists.
                    mapper.b(repository, ingredientsMap)
                    mapper.a(repository, conversionsMap)
                    val list = ArrayList<p3.p_2>()
                    while (statement.Y()) {
                        val nonullName = statement.getText(0)
                        // Columns are read by fixed position: 0 to 4 and 14 to 22 go to the row
                        // directly, and 5 to 13 are combined into h3.e_2.
                        val allergy = re.b_2.B(statement.getLong(1).toInt())
                        val allergens = statement.getBlob(2)
                        val nonnullAllergens = com.bumptech.glide.d_2.m(allergens)
                        val caloriesNullable = statement.getLong(3).toInt()
                        val sugarSomething = statement.getLong(4).toInt()
                        val fragmentsize = statement.getLong(14)
                        val fragmentCooldown = statement.getLong(15)
                        val lastFragment = statement.getLong(16)
                        val course = re.b_2.y(statement.getLong(17).toInt())
                        val glassType = statement.getLong(18)
                        val glassVolume = statement.getLong(19)
                        val orderCostumer = statement.getLong(20).toInt()
                        val maxFillings = statement.getLong(21)
                        val totalOrders = statement.getLong(22).toInt()
                        val caseType = re.b_2.z(statement.getLong(5).toInt())
                        val service = re.b_2.P(statement.getBlob(6))
                        // Columns 7 to 10 are treated as flags: any nonzero value, such as 2,
                        // gives true and 0 gives false.
                        val coreSauce = statement.getLong(7).toInt() != 0
                        val sauceOverlap = statement.getLong(8).toInt() != 0
                        val fir = statement.getLong(9).toInt() != 0
                        val sta = statement.getLong(10).toInt() != 0
                        val fin = statement.getLong(11)
                        val sau = statement.getLong(12)
                        val spices = re.b_2.c(statement.getBlob(13))
                        val sauceBase = h3.e_2(service, caseType, coreSauce, sauceOverlap, fir, sta, fin, sau, spices)
                        // Each row looks up its column-0 text in both maps; the first pass created
                        // an entry for every text it saw.
                        val matched = l9.b0_2.V(statement.getText(0), ingredientsMap) as List<String>
                        val server = l9.b0_2.V(statement.getText(0), conversionsMap) as List<String>
                        val sticks = p3.p_2(nonullName, allergy, nonnullAllergens, fragmentsize, fragmentCooldown, lastFragment, sauceBase, caloriesNullable, course, glassType, glassVolume, orderCostumer, sugarSomething, maxFillings, totalOrders, matched, server)
                        list.add(sticks)
                    }
                    list
                } finally {
                    // The statement is closed whether binding or reading throws or the list is
                    // returned normally.
                    statement.close()
                }
            }
        }
    }
}
