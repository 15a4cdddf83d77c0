/*
 * Packs several unrelated behaviours into one class, selected by the kind tag and carried in two
 * untyped slots, primary and secondary, which each constructor fills differently. The network loop
 * sends a request through the stack held in secondary, adds conditional headers from a cached
 * entry, and turns failures into Volley errors, retrying under the request's retry policy; each
 * retry reason travels in a kind-6 instance holding a string and an error. Other paths layer two
 * lookups so that secondary overrides primary, compare type constructors against an optional
 * pairing map, lazily build a cache directory from a Context, and stream map entries out as tagged
 * fields. Each method casts the slots to the types it needs, so it must only be called on an
 * instance built for that use, or a ClassCastException follows.
 */
package app.volley.net

import android.content.Context
import android.graphics.Rect
import android.os.SystemClock
import androidx.cardview.widget.CardView
import androidx.datastore.preferences.protobuf.d1_2
import com.android.volley.AuthFailureError
import com.android.volley.ClientError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kc.o0
import kc.y0_2
import kc.z0
import p.p2_2
import qa.q0_2

class HttpStackAdapter : td.h_2, td.a_2, lc.b_2 {

    // Selects which of the behaviours held by this class an instance provides.
    @JvmField
    val kind: Int

    /**
     * Main slot whose type depends on kind: a Context for kind 7, the current map entry for kind
     * 0, the fallback lookup for layered reads, the error for kind 6, or a CardView for
     * setCardPadding; it may be null.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second slot, also typed by kind: the HTTP stack for kind 5, the lazily created cache
     * directory for kind 7, the entry iterator for kind 0, the overriding lookup, the constructor
     * map for kind 8, or a reason or name string.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Generic form where the caller picks the kind; only primary is set, so secondary stays null
     * until a method such as the cacheDirectory getter fills it.
     */
    constructor(value: Any?, kind: Int) : super() {
        this.kind = kind
        primary = value
    }

    /**
     * Two-value form; the retry loop uses it with kind 6 to pair a reason string in secondary with
     * a VolleyError in primary.
     */
    constructor(secondary: Any?, primary: Any?, kind: Int) : super() {
        this.kind = kind
        this.secondary = secondary
        this.primary = primary
    }

    /**
     * Kind 8 for I: the map pairs constructors that count as equal, and the axioms object is
     * consulted before the map.
     */
    constructor(constructorMap: HashMap<*, *>?, equalityAxioms: lc.c_2) : super() {
        kind = 8
        secondary = constructorMap
        primary = equalityAxioms
    }

    /**
     * Kind 5 for performNetworkRequest: primary gets a fresh w3.a_2 that is passed along when the
     * body is read, and secondary holds the stack that executes each attempt.
     */
    constructor(httpStack: uf.e_2?) : super() {
        kind = 5
        primary = w3.a_2()
        secondary = httpStack
    }

    /**
     * Kind 7: the cache directory is derived from this Context on first use.
     */
    constructor(context: Context) : super() {
        kind = 7
        primary = context
        secondary = null
    }

    /**
     * Kind 0 for writeFields: keeps the entry iterator and primes primary with the first entry,
     * leaving primary null when there are no entries, which writeFields treats as nothing left to
     * write.
     */
    constructor(owner: ub.n_2) : super() {
        kind = 0
        val iterator = (owner.b.a.entries as d1_2).iterator()
        secondary = iterator
        if (iterator.hasNext()) {
            primary = iterator.next()
        }
    }

    /**
     * Kind 10: toString returns this name unchanged; primary starts as an empty list.
     */
    constructor(name: String) : super() {
        kind = 10
        secondary = name
        primary = ArrayList<Any>(0)
        bb.k_2.a.javaClass
        val iterable = bb.j.a() as Iterable<*>
        val collected = ArrayList<Any>()
        for (element in iterable) {
            (element as bb.k_2).javaClass
        }
    }

    /**
     * Kind 3: test checks a candidate against the e_3 values of these two objects.
     */
    constructor(first: p2_2?, second: p2_2?) : super() {
        kind = 3
        primary = first
        secondary = second
    }

    override fun A(flexibleType: kc.p_2): kc.a0_2 {
        return lc.g_2.X(flexibleType)
    }

    override fun B(type: nc.e_2): lc.a_2 {
        return lc.g_2.T(this, type)
    }

    override fun C(type: nc.e_2): Boolean {
        return lc.g_2.D(lc.g_2.V(type))
    }

    override fun D(type: nc.e_2): nc.g_2 {
        return lc.g_2.d(type)
    }

    /**
     * Reads secondary first and only falls back to primary, which applies defaultValue, when
     * secondary's e0 does not report the key; once secondary reports the key, its f result is
     * returned as is.
     */
    override fun E(key: ud.l0_2?, defaultValue: Any?): Any? {
        val overrides = secondary as td.a_2
        return when {
            overrides.e0(key) -> overrides.f(key)
            else -> (primary as td.a_2).E(key, defaultValue)
        }
    }

    override fun F(flexibleType: kc.p_2): kc.a0_2 {
        return lc.g_2.N(flexibleType)
    }

    override fun G(type: nc.e_2, typeConstructor: nc.h_2) {
    }

    override fun H(typeConstructor: nc.h_2): Boolean {
        return lc.g_2.E(typeConstructor)
    }

    /**
     * Two constructors count as equal when lc.g_2.b returns true, when the axioms in primary
     * return true, or when the map in secondary pairs either one with the other. For example, with
     * map {A→B}, I(A,B) and I(B,A) are true while I(A,C) is false. Both arguments must be kc.l0_2,
     * or require throws IllegalArgumentException.
     */
    override fun I(c1: nc.h_2, c2: nc.h_2): Boolean {
        require(c1 is kc.l0_2)
        require(c2 is kc.l0_2)
        when {
            lc.g_2.b(c1, c2) -> return true
        }

        val first: kc.l0_2
        val second: kc.l0_2
        val constructorMap: Map<*, *>?
        when (kind) {
            else -> {
                first = c1
                second = c2
                constructorMap = secondary as Map<*, *>?
            }
        }

        when {
            (primary as lc.c_2)
                .a(first, second) -> return true
        }

        when {
            // Without a map, only the first two checks can succeed.
            constructorMap == null -> return false
        }
        val firstMatch = constructorMap[first] as kc.l0_2?
        val secondMatch = constructorMap[second] as kc.l0_2?
        when {
            // The map is one-directional, so both lookups are needed to make the relation
            // symmetric.
            firstMatch != null && firstMatch == second -> return true
            secondMatch != null && secondMatch == first -> return true
            else -> return false
        }
    }

    /**
     * Combines a non-empty list into one type. A single item is returned as is; an error type
     * anywhere yields an intersection-of-error-types result named after the list; all-simple input
     * is intersected directly. If any item is flexible, the result pairs the intersection of the
     * simple parts with the intersection of each item mapped through kc.c_2.E.
     */
    override fun J(list: ArrayList<*>): y0_2 {
        val size = list.size
        if (size == 0) {
            // An empty list throws IllegalStateException.
            error("Expected some types")
        }
        if (size != 1) {
            val simpleTypes = ArrayList<kc.a0_2>(l9.p_2.K(list, 10))
            var hasErrorType = false
            var hasFlexibleType = false
            for (item in list) {
                val type = item as y0_2
                // The flag accumulates across the loop, so every item is still converted before
                // the error case is checked.
                hasErrorType = hasErrorType || kc.c_2.k(type)
                val simpleType = when (type) {
                    is kc.a0_2 -> type
                    is kc.p_2 -> {
                        hasFlexibleType = true
                        type.e
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                simpleTypes.add(simpleType)
            }
            if (hasErrorType) {
                return mc.l_2.c(mc.k_2.INTERSECTION_OF_ERROR_TYPES, list.toString())
            }
            val intersector = lc.t_2.a
            if (!hasFlexibleType) {
                return intersector.b(simpleTypes)
            }
            val upperBounds = ArrayList<kc.a0_2>(l9.p_2.K(list, 10))
            for (item in list) {
                upperBounds.add(kc.c_2.E(item as y0_2))
            }
            return kc.c_2.f(intersector.b(simpleTypes), intersector.b(upperBounds))
        }
        return l9.n_2.s0(list) as y0_2
    }

    override fun K(flexibleType: kc.p_2): kc.a0_2 {
        return lc.g_2.X(flexibleType)
    }

    /**
     * Prefers lc.g_2.X of the flexible form and falls back to the plain form; the !! throws
     * NullPointerException when the type has neither.
     */
    override fun L(type: nc.d_2): kc.a0_2 {
        val flexibleType: kc.p_2? = lc.g_2.g(type)
        if (flexibleType != null) {
            val upperBound: kc.a0_2? = lc.g_2.X(flexibleType)
            if (upperBound != null) {
                return upperBound
            }
        }
        val simpleType: kc.a0_2? = lc.g_2.h(type)
        return simpleType!!
    }

    override fun M(type: nc.e_2): Set<*> {
        return lc.g_2.R(this, type)
    }

    override fun N(type: nc.d_2): Int {
        return lc.g_2.c(type)
    }

    override fun O(capturedType: nc.c_2): y0_2 {
        return lc.g_2.O(capturedType)
    }

    override fun P(typeConstructor: nc.h_2): Int {
        return lc.g_2.Q(typeConstructor)
    }

    override fun Q(type: nc.d_2): kc.a0_2? {
        return lc.g_2.h(type)
    }

    override fun R(parameter: q0_2, typeConstructor: nc.h_2): Boolean {
        return lc.g_2.v(parameter, typeConstructor)
    }

    override fun S(type: kc.a0_2): nc.c_2? {
        return lc.g_2.e(this, type)
    }

    override fun T(typeConstructor: nc.h_2): Boolean {
        return lc.g_2.z(typeConstructor)
    }

    /**
     * Uses the plain form when one exists, otherwise the result of V, and takes lc.g_2.V of that.
     */
    override fun U(type: nc.d_2): kc.l0_2 {
        val simpleType: kc.a0_2? = lc.g_2.h(type)
        return lc.g_2.V(simpleType ?: V(type))
    }

    /**
     * Mirrors L but uses lc.g_2.N on the flexible form, with the same NullPointerException when
     * neither form exists.
     */
    override fun V(type: nc.d_2): kc.a0_2 {
        val flexibleType: kc.p_2? = lc.g_2.g(type)
        if (flexibleType != null) {
            val lowerBound: kc.a0_2? = lc.g_2.N(flexibleType)
            if (lowerBound != null) {
                return lowerBound
            }
        }
        val simpleType: kc.a0_2? = lc.g_2.h(type)
        return simpleType!!
    }

    override fun W(type: nc.e_2): Boolean {
        return lc.g_2.B(type)
    }

    override fun X(type: nc.d_2): Boolean {
        return lc.g_2.h(type)?.let { lc.g_2.f(it) } != null
    }

    override fun Y(type: kc.w_2): kc.a0_2? {
        return lc.g_2.h(type)
    }

    override fun Z(type: nc.e_2): Boolean {
        return lc.g_2.y(lc.g_2.V(type))
    }

    override fun a(first: nc.f_2, second: nc.f_2): y0_2 {
        return lc.g_2.m(this, first, second)
    }

    override fun a0(type: nc.e_2) {
        lc.g_2.M(type)
    }

    override fun b(type: nc.d_2) {
        lc.g_2.g(type)
    }

    override fun b0(type: nc.e_2): Boolean {
        // True only when U's result passes lc.g_2.G and the type itself fails lc.g_2.H.
        return lc.g_2.G(U(type)) && !lc.g_2.H(type)
    }

    override fun c(typeConstructor: nc.h_2, index: Int): q0_2 {
        return lc.g_2.q(typeConstructor, index)
    }

    override fun c0(typeConstructor: nc.h_2): Boolean {
        return lc.g_2.D(typeConstructor)
    }

    override fun d(capturedType: nc.c_2): lc.i_2 {
        return lc.g_2.W(capturedType)
    }

    override fun d0(type: nc.e_2): kc.a0_2 {
        val status = nc.b_2.FOR_SUBTYPING
        return lc.g_2.j(type)
    }

    override fun e(first: nc.e_2, second: nc.e_2): Boolean {
        return lc.g_2.w(first, second)
    }

    override fun e0(key: ud.l0_2?): Boolean {
        return (secondary as td.a_2).e0(key)
                || (primary as td.a_2).e0(key)
    }

    override fun f(key: ud.l0_2?): Any? {
        val overrides = secondary as td.a_2
        return when {
            overrides.e0(key) -> overrides.f(key)
            else -> (primary as td.a_2).f(key)
        }
    }

    override fun f0(projection: o0): y0_2 {
        return lc.g_2.r(this, projection)
    }

    override fun g(typeConstructor: nc.h_2): Collection<*> {
        return lc.g_2.U(typeConstructor)
    }

    override fun g0(typeConstructor: nc.h_2): Boolean {
        return lc.g_2.A(typeConstructor)
    }

    override fun h(capturedType: nc.c_2): nc.b_2 {
        return lc.g_2.k(capturedType)
    }

    override fun h0(typeConstructor: nc.h_2): Boolean {
        return lc.g_2.G(typeConstructor)
    }

    override fun i(capturedType: nc.c_2): Boolean {
        return capturedType is xb.a_2
    }

    override fun i0(type: nc.d_2): Boolean {
        // True when the constructors derived from V and from L differ for the same type.
        return lc.g_2.V(V(type)) != lc.g_2.V(L(type))
    }

    override fun j(capturedType: nc.c_2): Boolean {
        return lc.g_2.J(capturedType)
    }

    override fun j0(type: nc.d_2): kc.f0_2 {
        return lc.g_2.i(type)
    }

    override fun k(type: nc.e_2): kc.a0_2 {
        return lc.g_2.Y(type, true)
    }

    override fun k0(typeConstructor: nc.h_2): Boolean {
        return lc.g_2.x(typeConstructor)
    }

    override fun l(type: nc.e_2) {
        lc.g_2.L(type)
    }

    override fun l0(flexibleType: kc.p_2): kc.a0_2 {
        return lc.g_2.N(flexibleType)
    }

    override fun m(type: nc.d_2): kc.p_2? {
        return lc.g_2.g(type)
    }

    override fun m0(type: nc.e_2): kc.a0_2 {
        return lc.g_2.Y(type, false)
    }

    override fun n(type: nc.d_2, index: Int): o0 {
        return lc.g_2.p(type, index)
    }

    override fun n0(type: nc.e_2, index: Int): o0? {
        // An out-of-range index returns null instead of throwing; for example, index 2 on a type
        // with two arguments gives null.
        if (index >= 0 && index < lc.g_2.c(type)) {
            return lc.g_2.p(type, index)
        }
        return null
    }

    override fun o(type: nc.e_2): Boolean {
        return lc.g_2.f(type) != null
    }

    override fun o0(typeConstructor: nc.h_2): Boolean {
        return lc.g_2.y(typeConstructor)
    }

    /**
     * Accepts exactly two argument-list shapes; any other value throws IllegalStateException
     * naming the value and its class.
     */
    override fun p(arguments: nc.g_2, index: Int): o0 {
        if (arguments is nc.f_2) {
            return lc.g_2.p(arguments as nc.d_2, index)
        }
        if (arguments !is nc.a_2) {
            error("unknown type argument list type: " + arguments + ", " + arguments::class)
        }
        return arguments.get(index) as o0
    }

    override fun p0(type: nc.d_2): y0_2 {
        return lc.g_2.P(type)
    }

    override fun q(type: y0_2): Boolean {
        // Like i0, but compares lc.g_2.F of the V and L views.
        return lc.g_2.F(V(type)) != lc.g_2.F(L(type))
    }

    override fun q0(receiver: q0_2): nc.i_2 {
        val variance: z0 = receiver.P()
        return t3.i0_2.e(variance)
    }

    override fun r(receiver: nc.d_2): Boolean {
        return receiver is lb.f_2
    }

    override fun r0(type: nc.d_2): Boolean {
        return lc.g_2.F(type)
    }

    /**
     * True when z finds a result for the plain form; a type without a plain form gives false.
     */
    override fun s(type: nc.e_2): Boolean {
        return lc.g_2.h(type)
                ?.let { z(it) } != null
    }

    /**
     * Lazily builds a "volley" subdirectory of the Context's cacheDir and stores it in secondary,
     * so later calls return the same File. It needs primary to be a Context and secondary to be
     * null or a File.
     */
    val cacheDirectory: File
        get() {
            when (secondary as File?) {
                null -> {
                    secondary =
                            File((primary as Context).cacheDir,
                                "volley")
                }
            }
            return secondary as File
        }

    override fun t(projection: o0): Boolean {
        return lc.g_2.K(projection)
    }

    fun createRuleSet(): kc.k0_2 {
        return kc.k0_2(true, true, this, lc.e_2.a, lc.f_2.a)
    }

    /**
     * Kind 2 requires both predicates to pass, checking secondary first and stopping at its first
     * failure. Every other kind passes when candidate.q returns a positive value for either e_3,
     * and the second q call runs only when the first is not positive.
     */
    override fun test(value: Any?): Boolean {
        val candidate = value as td.i_2
        return when (kind) {
            2 -> (secondary as td.h_2).test(candidate)
                    && (primary as td.h_2).test(candidate)
            else -> candidate.q((primary as p2_2).e_3 as td.j) >
                    0 || candidate.q((secondary as p2_2).e_3 as td.j) > 0
        }
    }

    override fun toString(): String {
        when (kind) {
            // Prints the nine entries V[0] to V[8] of secondary, then appends secondary's own
            // string; a null secondary gives "[ ] null".
            9 -> {
                var text = "[ "
                (secondary as z.g_2?)?.let {
                    text = "$text${(secondary as z.g_2).V[0]} "
                    text = "$text${(secondary as z.g_2).V[1]} "
                    text = "$text${(secondary as z.g_2).V[2]} "
                    text = "$text${(secondary as z.g_2).V[3]} "
                    text = "$text${(secondary as z.g_2).V[4]} "
                    text = "$text${(secondary as z.g_2).V[5]} "
                    text = "$text${(secondary as z.g_2).V[6]} "
                    text = "$text${(secondary as z.g_2).V[7]} "
                    text += "${(secondary as z.g_2).V[8]} "
                }
                text = "$text] "
                text += secondary as z.g_2?
                return text
            }
            10 -> return secondary as String

            else -> return super.toString()
        }
    }

    override fun u(projection: o0): nc.i_2 {
        return lc.g_2.t(projection)
    }

    /**
     * Each loop pass is one attempt. The method leaves only by returning a response or by throwing
     * a VolleyError or RuntimeException; retryable failures adjust the request's retry policy and
     * loop again.
     */
    @Throws(VolleyError::class)
    fun performNetworkRequest(request: w3.g_2): i2.l_2 {
        val url = request.e
        val startTime = SystemClock.elapsedRealtime()
        while (true) {
            var data: ByteArray? = null
            var response: w3.a_2? = null
            val exception: IOException = try {
                val entry = request.Z
                val headers: Map<String, String>
                if (entry == null) {
                    headers = Collections.emptyMap()
                } else {
                    // Conditional headers taken from the cached entry.
                    val conditionalHeaders = HashMap<String, String>()
                    // An etag from the cached entry lets the server answer 304 when the content is
                    // unchanged.
                    val etag = entry.b
                    if (etag != null) {
                        conditionalHeaders["If-None-Match"] = etag
                    }
                    val lastModified = entry.d
                    // A value of 0 or less means no known modification time, so the header is left
                    // out.
                    if (lastModified > 0L) {
                        // Locale.US and GMT keep the day and month names and the time zone in the
                        // fixed HTTP date form whatever the device settings are.
                        val format: DateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
                        format.timeZone = TimeZone.getTimeZone("GMT")
                        conditionalHeaders["If-Modified-Since"] = format.format(Date(lastModified))
                    }
                    headers = conditionalHeaders
                }
                val httpResponse = (secondary as uf.e_2).d(request, headers)
                response = httpResponse
                val statusCode = httpResponse.a
                val responseHeaders = Collections.unmodifiableList(httpResponse.b)
                // Not modified: the result is built from the request and the headers without
                // reading any body.
                if (statusCode == 304) {
                    SystemClock.elapsedRealtime()
                    return ha.j0.q(request, responseHeaders)
                }
                val content = httpResponse.d as InputStream?
                data = if (content == null) {
                    ByteArray(0)
                } else {
                    ha.j0.v(content, httpResponse.c, primary as w3.a_2)
                }
                val lifetime = SystemClock.elapsedRealtime() - startTime
                // Logs when v3.k_2.a is set or the attempt took more than 3000 ms since the first
                // attempt began.
                if (v3.k_2.a || lifetime > 3000L) {
                    val body = data
                    v3.k_2.b("HTTP response for request=<%s> [lifetime=%d], [size=%s], [rc=%d], [retryCount=%s]",
                            request, lifetime, body?.size ?: "null", statusCode, request.Y.b)
                }
                // Non-2xx statuses are thrown as IOException so they share the catch path with I/O
                // failures; response and data are already set, so that path still sees the status
                // and body.
                if (statusCode < 200 || statusCode > 299) {
                    throw IOException()
                }
                SystemClock.elapsedRealtime()
                return i2.l_2(data, false, responseHeaders)
            } catch (e: IOException) {
                e
            }

            val retry: HttpStackAdapter
            // A socket timeout becomes a retry with reason "socket".
            if (exception is SocketTimeoutException) {
                val timeoutError = TimeoutError()
                retry = HttpStackAdapter("socket", timeoutError, 6)
            } else {
                if (exception is MalformedURLException) {
                    // A malformed URL is not retried and escapes as an unchecked RuntimeException.
                    throw RuntimeException("Bad URL $url", exception)
                }
                // No response at all means the connection failed, and this is thrown without any
                // retry.
                val failedResponse = response ?: throw NoConnectionError(exception)
                val statusCode = failedResponse.a
                v3.k_2.c("Unexpected response code %d for %s", statusCode, url)
                val body = data
                // With a body, 401 and 403 are retried as "auth", other 4xx codes throw
                // ClientError, and all remaining codes throw ServerError; for example, 404 gives
                // ClientError, 500 gives ServerError and 403 retries.
                if (body != null) {
                    val responseHeaders = Collections.unmodifiableList(failedResponse.b)
                    SystemClock.elapsedRealtime()
                    val networkResponse = i2.l_2(body, false, responseHeaders)
                    if (statusCode != 401 && statusCode != 403) {
                        if (statusCode >= 400 && statusCode <= 499) {
                            throw ClientError(networkResponse)
                        }
                        throw ServerError(networkResponse)
                    }
                    val authFailureError = AuthFailureError(networkResponse)
                    retry = HttpStackAdapter("auth", authFailureError, 6)
                } else {
                    // A response whose body could not be read retries with reason "network".
                    val networkError = NetworkError()
                    retry = HttpStackAdapter("network", networkError, 6)
                }
            }
            val reason = retry.secondary as String
            val retryPolicy = request.Y
            val timeout = retryPolicy.a
            // Backs the timeout off and gives up once more than one retry was made.
            try {
                val error = retry.primary as VolleyError
                // The timeout doubles on each failure, for example 2500 becomes 5000. With the
                // count b starting at 0, the first failure retries and the second gives up; the
                // timeout logged below is the value before the doubling.
                val attempt = ++retryPolicy.b
                retryPolicy.a = (timeout * 1.0f).toInt() + timeout
                if (attempt > 1) {
                    throw error
                }
            } catch (e: VolleyError) {
                // The same error object is rethrown after the give-up is recorded on the request.
                request.e("$reason-timeout-giveup [timeout=$timeout]")
                throw e
            }
            // Records the retry on the request, then the loop sends again with the enlarged
            // timeout.
            request.e("$reason-retry [timeout=$timeout]")
        }
    }

    /**
     * Stores the requested padding in q and passes it to CardView.a after adding the offsets in i;
     * for example, left 8 with i.left 4 gives 12. Primary must be a CardView.
     */
    fun setCardPadding(left: Int, top: Int, right: Int, bottom: Int) {
        val cardView = primary as CardView
        cardView.q.set(left, top, right, bottom)
        val contentPadding: Rect = cardView.i
        CardView.a(cardView,
            left + contentPadding.left,
            top + contentPadding.top,
            right + contentPadding.right,
            bottom + contentPadding.bottom)
    }

    /**
     * Writes entries in iterator order while their field number is below end, then returns with
     * primary still on the first unwritten entry so a later call with a larger end resumes there.
     * For example, entries numbered 1, 3 and 7 with end 5 write 1 and 3 and leave 7 pending.
     */
    @Throws(IOException::class)
    fun writeFields(end: Int, output: ub.g_2) {
        val iterator = secondary as Iterator<*>
        while (true) {
            val current = primary as Map.Entry<*, *>?
            if (current == null || (current.key as ub.o_2).b >= end) {
                return
            }
            val descriptor = (primary as Map.Entry<*, *>).key as ub.o_2
            val value = (primary as Map.Entry<*, *>).value
            val defaultInstance = ub.j.c
            val fieldType = descriptor.e
            val number = descriptor.b
            // A repeated field writes each element with its own tag.
            if (descriptor.i) {
                for (element in value as List<*>) {
                    if (fieldType == ub.m0_2.GROUP) {
                        val group = element as ub.b_2
                        // A group is bracketed by tags with wire types 3 and 4 around the fields
                        // the group writes itself.
                        output.x(number, 3)
                        group.d(output)
                        output.x(number, 4)
                        continue
                    }
                    output.x(number, fieldType.e)
                    ub.j.k(output, fieldType, element)
                }
            } else if (fieldType == ub.m0_2.GROUP) {
                val group = value as ub.b_2
                output.x(number, 3)
                group.d(output)
                output.x(number, 4)
            } else {
                output.x(number, fieldType.e)
                ub.j.k(output, fieldType, value)
            }
            // Advances to the next entry and re-checks it against end.
            if (iterator.hasNext()) {
                primary = iterator.next() as Map.Entry<*, *>
                continue
            }
            // Setting primary to null marks the iterator as exhausted, so this call and any later
            // call return immediately.
            primary = null
        }
    }

    override fun x(parameter: xb.b_2): o0 {
        return lc.g_2.S(parameter)
    }

    /**
     * Counts arguments for the same two list shapes that p accepts, and throws
     * IllegalStateException for any other shape.
     */
    override fun y(arguments: nc.g_2): Int {
        if (arguments is nc.e_2) {
            return lc.g_2.c(arguments as nc.d_2)
        }
        if (arguments !is nc.a_2) {
            error("unknown type argument list type: " + arguments + ", " + arguments::class)
        }
        return arguments.size
    }

    /**
     * Uses the e part of lc.g_2.f's result when there is one, otherwise the type itself, which
     * must then be an nc.f_2.
     */
    override fun z(type: nc.e_2): nc.c_2? {
        val bound = lc.g_2.f(type)
        val subject: nc.f_2 = bound?.e ?: type as nc.f_2
        return lc.g_2.e(this, subject)
    }
}
