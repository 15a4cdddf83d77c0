/*
 * Top-level helpers that share no state. Size helpers add the result of a static call on a tag to
 * the caller's lengths, and string and map helpers append to or fill the builder or map they are
 * given. Other helpers read binder wrappers from parcels, release a resource by its type, set
 * localized popup content, dispatch a call by name on a scope object, and walk a node tree depth
 * first while keeping their place when the visitor changes nodes.
 */
@file:JvmName("a_2")

package com.norlazo.api

import android.content.ContentProviderClient
import android.content.Context
import android.content.res.TypedArray
import android.drm.DrmManagerClient
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import android.os.Parcel
import android.support.v4.media.p_2
import android.widget.EditText
import app.util2.Localizer
import checks.Checks
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.internal.ads.zzbeg
import com.google.android.gms.internal.consent_sdk.zzpv
import com.google.android.gms.internal.measurement.zzai
import com.google.android.gms.internal.measurement.zzak
import com.google.android.gms.internal.measurement.zzao
import com.google.android.gms.internal.measurement.zzas
import com.google.android.gms.internal.measurement.zzg
import com.google.android.gms.internal.measurement.zzh
import com.google.android.gms.internal.measurement.zzlm
import com.google.android.gms.internal.play_billing.zzfx
import com.google.android.material.datepicker.c_2
import com.google.android.material.datepicker.d_2
import com.google.crypto.tink.proto.KeyTemplate
import com.google.firebase.perf.metrics.NetworkRequestMetricBuilder
import com.google.firebase.perf.network.NetworkRequestMetricBuilderUtil
import com.google.firebase.perf.util.Timer
import com.google.protobuf.CodedOutputStream
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import dialogs.DialogButtonHelper
import dom.Node
import events.EventListener
import java.util.concurrent.ExecutorService
import org.apache.xmlbeans.SchemaComponent
import org.apache.xmlbeans.XmlBeans

/**
 * Each size helper adds the value of a static call on tag to the other arguments; the digit in the
 * name counts the parameters.
 */
fun sumSizes3(tag: Int, base: Int, size: Int): Int = zzfx.u(tag) + base + size

fun sumSizes4(tag: Int, base: Int, size: Int, length2: Int): Int = CodedOutputStream.W(tag) + base + size + length2

fun sumSizes3Alt(tag: Int, value: Int, size: Int): Int = zzpv.c(tag) + value + size

fun sumSizes4Alt(tag: Int, value: Int, size: Int, mask: Int): Int = zzlm.B(tag) + value + size + mask

fun attachFocusListeners(vararg dateFields: EditText) {
    if (dateFields.isEmpty()) return // Guard against empty vararg

    // One listener instance is shared by every field.
    val focusListener = c_2(dateFields, 0)
    dateFields.forEach { dateField ->
        dateField.onFocusChangeListener = focusListener
    }
    // Only the first field gets the delayed post, 100 ms later.
    dateFields[0].postDelayed(d_2(dateFields[0], 0), 100)
}

/**
 * Counts the decimal digits of tag, plus the minus sign when it is negative; for example tag 1234
 * with bodyLength 5 gives 9.
 */
fun lengthOfInt(tag: Int, bodyLength: Int): Int = tag.toString().length + bodyLength

fun getFromEnd(index: Int, list: List<*>): Any? {
    // The index counts from the end starting at 1, so 1 gives the last element; 0 or a value above
    // the size is out of range.
    return list[list.size - index]
}

fun callFunction(scope: zzak, call: zzas, context: zzg, arguments: ArrayList<zzao>): zzao {
    val function = call.b
    // A name defined on the scope must hold a zzai, and any other value is an error.
    if (scope.o(function)) {
        val obj = scope.g(function)
        if (obj is zzai) {
            return obj.a(context, arguments)
        }
        throw IllegalArgumentException(DialogButtonHelper.format(function, " is not a function"))
    } else if ("hasOwnProperty" == function) {
        zzh.a("hasOwnProperty", 1, arguments)
        val obj = arguments[0] as zzao
        return if (scope.o(context.b.b(context, obj).c())) {
            zzao.n
        } else {
            zzao.o
        }
    } else {
        // Any name that is neither defined on the scope nor hasOwnProperty is rejected.
        throw IllegalArgumentException(p_2.h("Object has no function ", function))
    }
}

/**
 * Walks the tree below [root] depth first, calling [EventListener.enter] before and
 * [EventListener.leave] after the children of each node. Nodes the visitor removes or
 * replaces while being entered are handled without losing the position.
 */
fun traverse(visitor: EventListener, root: Node) {
    Checks.notNull(root)
    // The walk stops at the root's next sibling.
    val end = root.nextSibling()
    var node: Node = root
    // 0: enter the node, 1: descend into its first child, 2: leave the node
    var state = 0
    var depth = 0
    while (true) {
        if (state == 0) {
            val parent = node.parentNode
            val next = node.nextSibling()
            // The parent, the next sibling and the index are captured before enter() because the
            // visitor may detach the node.
            val index = if (parent != null) node.siblingIndex() else 0
            visitor.enter(depth, node)
            // A changed parent shows that the visitor removed or replaced the node.
            if (parent != null && node.parentNode !== parent) {
                // The visitor removed or replaced the node; go on from whatever took its place.
                val replacement = if (index < parent.childNodes.size) parent.childNode(index) else null
                // If the slot is empty, or now holds the node that would have come next anyway,
                // the node was removed rather than replaced.
                if (replacement == null || replacement === (if (depth == 0) end else next)) {
                    if (depth == 0) {
                        return
                    }
                    // The state is still 0 here, so the old next sibling is entered next.
                    if (next != null && next.parentNode === parent) {
                        node = next
                        continue
                    }
                    // No sibling is left, so the walk climbs and leaves the parent.
                    depth--
                    state = 2
                    node = parent
                    continue
                }
                node = replacement
            }
            state = 1
            continue
        }
        // State 1 on a node with children descends; a node without children, or one in state 2, is
        // left. For root A with children B and C: enter A, enter B, leave B, enter C, leave C,
        // climb, leave A, then stop at A's next sibling.
        if (state == 1 && node.childNodeSize() > 0) {
            node = node.childNode(0)
            depth++
        } else {
            visitor.leave(depth, node)
            val next = node.nextSibling()
            // At depth 0 the walk ends on the root's own next sibling, so nodes after the root are
            // never visited.
            if (depth == 0 && (next == null || next === end)) {
                return
            }
            if (next == null) {
                // The last child is done, so the walk climbs to the parent and leaves it in state
                // 2.
                node = node.parentNode!!
                depth--
                state = 2
                continue
            }
            node = next
        }
        state = 0
    }
}

fun appendTemplate(keyTemplate: KeyTemplate, sb: StringBuilder): String {
    sb.append(keyTemplate.H())
    return sb.toString()
}

fun concatFive(a: String, b: String, c: String, d: String, e: String): String {
    return a + b + c + d + e
}

fun concatWith(a: String, b: StringBuilder): String {
    return a + b
}

fun appendIntChar(sb: StringBuilder, num: Int, suffix: Char): String {
    sb.append(num)
    sb.append(suffix)
    // Like the other append helpers, this returns everything in sb, not only the appended part.
    return sb.toString()
}

fun appendIntString(sb: StringBuilder, num: Int, text: String): String {
    sb.append(text)
    sb.append(num)
    return sb.toString()
}

fun appendDifference(sb: StringBuilder, suffix: String, num1: Int, num2: Int): String {
    // For example, num1 7 and num2 3 append 4, then the suffix.
    sb.append(num1 - num2)
    sb.append(suffix)
    return sb.toString()
}

fun appendSurrounded(sb: StringBuilder, prefix: String, num: Int, suffix: String): String {
    sb.append(prefix)
    sb.append(num)
    sb.append(suffix)
    return sb.toString()
}

fun mapOfPairs(key1: String, value1: String, key2: String, value2: String): HashMap<String, String> {
    val map = HashMap<String, String>()
    // If key2 equals key1, value2 replaces value1 and the map holds one entry.
    map[key1] = value1
    map[key2] = value2
    return map
}

fun resolveSchema(clazz: Class<*>, namespace: String, id: String): SchemaComponent {
    // The type system is looked up through the class's own loader.
    return XmlBeans.typeSystemForClassLoader(clazz.classLoader, namespace).resolveHandle(id)
}

/**
 * Returns nothing; for example (3, 4, "x=", ", y=") appends "x=3, y=4".
 */
fun appendPair(num1: Int, num2: Int, prefix: String, mid: String, sb: StringBuilder) {
    sb.append(prefix)
    sb.append(num1)
    sb.append(mid)
    sb.append(num2)
}

fun sumVarint3(tag: Int, base: Int, step: Int): Int = zzlm.B(tag) + base + step

fun sumVarint4(tag: Int, base: Int, step: Int, offset: Int): Int = zzfx.u(tag) + base + step + offset

fun sumFive(a: Int, b: Int, c: Int, d: Int, e: Int): Int = a + b + c + d + e

/**
 * For example, 3 elements with metaSize 8 and fixedSize 4 give 28.
 */
fun listSizeOffset(list: List<*>, metaSize: Int, fixedSize: Int): Int = list.size * metaSize + fixedSize

fun readWrapper(parcel: Parcel): IObjectWrapper {
    val wrapped = IObjectWrapper.Stub.y0(parcel.readStrongBinder())
    // The parcel is recycled after reading, so the caller must not use it again.
    parcel.recycle()
    return wrapped
}

fun readWrapperRecycle(a: Parcel, b: Parcel): IObjectWrapper {
    val wrapper = IObjectWrapper.Stub.y0(a.readStrongBinder())
    // Reads from a and passes b to zzbeg.f; a itself is not recycled here.
    zzbeg.f(b)
    return wrapper
}

fun requireNonNull(value: Int, fallback: String?) {
    // Zero is the only value rejected, and a null fallback gives the message "null".
    if (value == 0) {
        throw NullPointerException(fallback.toString())
    }
}

fun putTwo(value1: Int, map: HashMap<String, Int>, key1: String, value2: Int, key2: String) {
    // As in mapOfPairs, equal keys leave only value2.
    map.put(key1, value1)
    map.put(key2, value2)
}

fun setTiming(a: Timer, metricBuilder: NetworkRequestMetricBuilder, b: NetworkRequestMetricBuilder) {
    metricBuilder.j(a.a())
    NetworkRequestMetricBuilderUtil.c(b)
}

fun closeResource(res: Any?) {
    // AutoCloseable is checked first, so a type that is also one of the later types is closed
    // through close(); null and any unlisted type throw IllegalArgumentException.
    when (res) {
        is AutoCloseable -> res.close()
        is ExecutorService -> com.google.common.util.concurrent.c_2.i(res)
        is TypedArray -> res.recycle()
        is MediaMetadataRetriever -> res.release()
        is MediaDrm -> res.release()
        is DrmManagerClient -> res.release()
        is ContentProviderClient -> res.release()
        else -> throw IllegalArgumentException()
    }
}

fun  setPopupContent(localizer: Localizer,
                             context: Context,
                             childActivity: Int,
                             predicate: String, popup: SyladexPopupDialog.Builder): SyladexPopupDialog.Builder {
        // The text is looked up by childActivity in the given context and becomes the popup
        // content; the result of content() is returned.
        val message = localizer.getText(context, childActivity)
        return popup.content(message)
    }
