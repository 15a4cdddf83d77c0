// CombinedContext is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import com.syladex.fc.app.providers.provideAppDependencies
import com.syladex.fc.app.providers.provideCleanArchitectureProvider
import com.syladex.fc.app.providers.provideCoroutineScope

import app.builtins.Builtins
import app.serialization.TypeListCallback
import app.serialization.modules.SerializerModules
import app.serialization.platform.SerializerLookup

import io.ktor.client.plugins.HttpRequestRetryConfig
import io.ktor.client.plugins.HttpRetryModifyRequestContext
import io.ktor.client.plugins.websocket.BuildersKt
import io.ktor.client.request.e_2
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.cio.ConnectionOptions
import io.ktor.http.cio.HttpParserKt
import io.ktor.http.cio.internals.AsciiCharTree
import io.ktor.http.cio.internals.CharsKt

import kotlin.coroutines.CombinedContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KClass

import kotlinx.coroutines.CoroutineContextKt
import kotlinx.coroutines.debug.internal.ConcurrentWeakMap
import kotlinx.coroutines.flow.internal.SafeCollector

import java.util.concurrent.CancellationException

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * A two-argument function object whose behavior is chosen once by index; each call casts p1 and p2
 * to the types that case expects, so arguments of the wrong type throw ClassCastException before
 * any work is done. Every index other than 0 through 21, negative ones included, takes the else
 * branch.
 */
class BinaryDispatcher(@JvmField val index: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (index) {
            0 -> {
                val transaction = p1 as StoreTransaction
                // A null cause is replaced by a CancellationException, so the completion is failed
                // in both cases and anyone waiting on it gets an exception rather than a value.
                val cause = p2 as Throwable?
                transaction.completion.completeExceptionally(
                    cause ?: CancellationException("DataStore scope was cancelled before updateData could complete")
                )
                return Unit
            }
            1 -> {
                val clazz = p1 as KClass<*>
                val types = p2 as List<*>
                // The !! turns a null lookup result into a NullPointerException instead of a null
                // return.
                val serializers = SerializerLookup.serializersForTypes(SerializerModules.EMPTY, types, true)!!
                // Cases 1 and 2 differ only in the TypeListCallback index, 0 here and 1 there, and
                // in how the result is wrapped.
                return SerializerLookup.parametrizedSerializer(clazz, serializers, TypeListCallback(types, 0))
            }
            2 -> {
                val clazz = p1 as KClass<*>
                val types = p2 as List<*>
                val serializers = SerializerLookup.serializersForTypes(SerializerModules.EMPTY, types, true)!!
                val serializer = SerializerLookup.parametrizedSerializer(clazz, serializers, TypeListCallback(types, 1))
                // A found serializer is wrapped by Builtins.nullable; when none is found the case
                // returns null rather than throwing.
                return if (serializer != null) Builtins.nullable(serializer) else null
            }
            // Cases 3 through 17 forward both arguments, cast where a type is named, and return
            // the callee's result unchanged.
            3 -> return HttpRequestRetryConfig.g(p1 as HttpRetryModifyRequestContext, p2 as e_2)
            4 -> return BuildersKt.b(p1 as URLBuilder, p2 as URLBuilder)
            5 -> return BuildersKt.q(p1 as URLBuilder, p2 as URLBuilder)
            6 -> return ConnectionOptions.a(p1 as Pair<*, *>, p2 as Int)
            7 -> return ConnectionOptions.Companion.b(p1 as Char, p2 as Int)
            8 -> return ConnectionOptions.Companion.a(p1 as Char, p2 as Int)
            9 -> return HttpParserKt.a(p1 as Char, p2 as Int)
            10 -> return HttpParserKt.b(p1 as Char, p2 as Int)
            11 -> return AsciiCharTree.Companion.b(p1 as CharSequence, p2 as Int)
            12 -> return CharsKt.a(p1 as HttpMethod, p2 as Int)
            13 -> return CoroutineContextKt.c(p1 as Boolean, p2 as CoroutineContext.Element)
            14 -> return CoroutineContextKt.b(p1 as CoroutineContext, p2 as CoroutineContext.Element)
            // Cases 15 and 16 pass both arguments through uncast.
            15 -> return ConcurrentWeakMap.a(p1, p2)
            16 -> return ConcurrentWeakMap.b(p1, p2)
            17 -> return SafeCollector.a(p1 as Int, p2 as CoroutineContext.Element)
            18 -> {
                val accumulated = p1 as String
                val element = p2 as CoroutineContext.Element
                // Fold step that joins elements with ", ": an empty accumulator yields just the
                // element, so folding A then B starting from "" gives "A, B" with no leading
                // separator.
                return if (accumulated.length == 0) element.toString() else "$accumulated, $element"
            }
            19 -> {
                val accumulated = p1 as CoroutineContext
                val element = p2 as CoroutineContext.Element
                // Fold step for adding an element to a context: any existing element with the same
                // key is dropped first, so the new element replaces it rather than appearing
                // twice.
                val remaining = accumulated.minusKey(element.key)
                if (remaining === EmptyCoroutineContext) {
                    // Nothing else remains, so the element alone is the whole context.
                    return element
                }
                // Keeps the continuation interceptor last in the combined context.
                val interceptor = remaining[ContinuationInterceptor]
                if (interceptor == null) {
                    return CombinedContext(remaining, element)
                }
                val left = remaining.minusKey(ContinuationInterceptor)
                return if (left === EmptyCoroutineContext) {
                    CombinedContext(element, interceptor)
                } else {
                    CombinedContext(CombinedContext(left, element), interceptor)
                }
            }
            // Cases 20, 21 and the else branch build objects from a Koin Scope and a
            // ParametersHolder, passed in that order.
            20 -> return provideAppDependencies(p1 as Scope, p2 as ParametersHolder)
            21 -> return provideCleanArchitectureProvider(p1 as Scope, p2 as ParametersHolder)
            else -> return provideCoroutineScope(p1 as Scope, p2 as ParametersHolder)
        }
    }
}
