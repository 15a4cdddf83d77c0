/*
 * Holds one mutable payload whose use is chosen by the kind code, and each method casts payload to
 * the single type it needs. The uses are a persistent ternary search tree of string keys to value
 * lists, rendering of declarations into a StringBuilder by visitor callbacks that delegate to a
 * vb.g_2 payload, an early-year calendar table for modified Julian day numbers, billing connection
 * callbacks, a per-thread map, and rope balancing on a Stack. A method called on a holder built
 * with a different payload type fails with ClassCastException, so the constructor or setter that
 * installs the right payload must come first.
 */
package app.shared

import android.content.ClipDescription
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import androidx.lifecycle.Lifecycle
import app.util2.Logger as Logger3
import billing2.GooglePlayBillingManager
import com.google.android.gms.internal.play_billing.zzca
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Stack

/**
 * The kind is fixed at construction, but payload can be replaced later, as setProductList does.
 */
class TypedHolder private constructor(
  val kind: Int,
  var payload: Any?
) : o.l_2, tc.a_2, td.n_2, t3.e_2, vf.b_2, qa.m_2, td.h_2, xd.b_2 {

  constructor(kind: Int, flag: Boolean) : this(kind, null)

  constructor(payload: Any?, kind: Int) : this(kind, payload)

  /**
   * Kind 13 wraps the handler in an executor that postResponse uses.
   */
  constructor(handler: Handler) : this(13, q0.k_2(handler, 1))

  constructor(uri: Uri, description: ClipDescription, linkUri: Uri?) : this(12, null) {
    // Payload is picked by API level: 25 and above uses one wrapper, lower levels use the other,
    // and both get the same three arguments.
    payload = if (Build.VERSION.SDK_INT >= 25) {
      v0.e_2(uri, description, linkUri)
    } else {
      ab.a_2(uri, description, linkUri, 24)
    }
  }

  /**
   * Kinds 8 to 11 get a fresh payload (HashSet, a level-dependent u0 object built from this
   * holder, the Stack used by balance, and the uf.a_2 used by the map methods); any other kind
   * starts with null.
   */
  constructor(kind: Int) : this(kind, null) {
    payload = when (kind) {
      8 -> HashSet<Any>()
      9 -> if (Build.VERSION.SDK_INT >= 26) u0.e_2(this) else u0.d_2(this)
      10 -> Stack<Any>()
      11 -> {
        ThreadLocal<Any>()
        uf.a_2()
      }
      else -> null
    }
  }

  companion object {
    // Collects every stored key of the ternary search tree in order
    @JvmStatic
    fun collectLabels(node: vd.h0_2?, builder: StringBuilder, labels: ArrayList<String>) {
      node ?: return
      val ch = node.a

      // In-order walk: left subtree, then this node's key if it holds values, then keys that
      // continue through the middle child, then the right subtree, so keys come out sorted by
      // character order; keys "a" and "ab" give ["a", "ab"].
      collectLabels(node.b, builder, labels)

      if (node.e != null) {
        labels.add(builder.toString() + ch)
      }

      val middle = node.c
      builder.append(ch)
      collectLabels(middle, builder, labels)
      // Drops the character just appended, so the right subtree sees only the shared prefix.
      builder.deleteCharAt(builder.length - 1)

      collectLabels(node.d, builder, labels)
    }

    // Returns a copy of the tree with value added under key
    @JvmStatic
    fun insert(node: vd.h0_2?, key: String, value: net.time4j.tz.h_2, index: Int): vd.h0_2 {
      // Key must be non-empty and index inside it, or key[index] throws.
      val ch = key[index]
      // A missing node is created with the current character as pivot, no children and no values,
      // so inserting "ab" into an empty tree builds node a, then its middle child b holding
      // [value].
      val current = node ?: vd.h0_2(ch, null, null, null, null)
      val pivot = current.a

      // Every branch returns a new node copying the untouched links, so the old root still
      // describes the tree as it was before the call.
      if (ch < pivot) {
        val left = insert(current.b, key, value, index)
        return vd.h0_2(current.a, left, current.c, current.d, current.e)
      }

      if (ch > pivot) {
        val right = insert(current.d, key, value, index)
        return vd.h0_2(current.a, current.b, current.c, right, current.e)
      }

      if (index < key.length - 1) {
        val middle = insert(current.c, key, value, index + 1)
        return vd.h0_2(current.a, current.b, middle, current.d, current.e)
      }

      // Values are copied into a new list, so a key inserted twice holds both values in order and
      // lists seen through older roots stay unchanged.
      val values = ArrayList<Any?>()
      val existing = current.e

      if (existing != null) {
        values.addAll(existing)
      }

      values.add(value)
      return vd.h0_2(current.a, current.b, current.c, current.d, values)
    }

    /**
     * Returns the node matched by the key's last character, or null when the path breaks; the key
     * must be non-empty, which valuesFor checks first.
     */
    @JvmStatic
    fun findNode(node: vd.h0_2?, key: String, index: Int): vd.h0_2? {
      node ?: return null
      val ch = key[index]
      val pivot = node.a

      return when {
        ch < pivot -> findNode(node.b, key, index)
        ch > pivot -> findNode(node.d, key, index)
        else -> if (index < key.length - 1) findNode(node.c, key, index + 1) else node
      }
    }
  }

  /**
   * Sets request.W while holding request.q's lock, then marks the request and queues the q0.l_2
   * task on the executor built by the Handler constructor.
   */
  fun postResponse(
    request: w3.g_2,
    response: i2.l_2?,
    callback: e4.c_2?
  ) {
    synchronized(request.q) {
      request.W = true
    }

    request.e("post-response")
    (payload as q0.k_2).execute(q0.l_2(request, response, callback, 5))
  }

  /**
   * Writes into the StringBuilder passed as data and returns Unit, as all the visitor callbacks
   * below do.
   */
  override fun B(
    descriptor: ta.q0_2,
    data: Any?
  ): Any? {
    val builder = data as StringBuilder
    (payload as vb.g_2).c0(descriptor, true, builder, true)
    return Unit
  }

  /**
   * A null or empty list throws before payload changes.
   */
  fun setProductList(list: List<t3.p_2>?) {
    if (list == null || list.isEmpty()) {
      throw IllegalArgumentException("Product list cannot be empty.")
    }

    val hashSet = HashSet<String>()

    for (product in list) {
      // Entries whose b is "play_pass_subs" are left out of the check, so they can be mixed with
      // any one other b value.
      if (product.b != "play_pass_subs") {
        hashSet.add(product.b)
      }
    }

    // Two or more distinct remaining b values throw, leaving payload unchanged.
    if (hashSet.size > 1) {
      throw IllegalArgumentException("All products should be of the same product type.")
    }

    payload = zzca.u(list)
  }

  /**
   * Renders a function header into builder using the vb.g_2 payload and its option set a_5, whose
   * flags are read by index into vb.k_2.Y.
   */
  fun renderFunction(function: qa.t_2, builder: StringBuilder) {
    val renderer = payload as vb.g_2
    val options = renderer.a_5
    val properties = vb.k_2.Y

    // When p() is true, annotations, modifiers and the "fun" keyword are all skipped and output
    // starts at the name; option 5 skips only the modifiers.
    if (!renderer.p()) {
      if (!(options.g.a(properties[5], options) as Boolean)) {
        renderer.A(builder, function.L())
        renderer.w(builder, function, null)
        renderer.e0(function.getVisibility(), builder)
        renderer.K(builder, function)

        // Option 44 turns on the full modifier list; without it "suspend" is the only modifier
        // written.
        if (options.T.a(properties[44], options) as Boolean) {
          renderer.I(function, builder)
        }

        renderer.Q(builder, function)

        if (options.T.a(properties[44], options) as Boolean) {
          // An override repeats "operator"/"infix" only when its overridden functions lack it or all modifiers are rendered
          val isOperator = function.isOperator() &&
            (function.i().none { (it as qa.t_2).isOperator() } || options.O.a(properties[39], options) as Boolean)
          val isInfix = function.isInfix() &&
            (function.i().none { (it as qa.t_2).isInfix() } || options.O.a(properties[39], options) as Boolean)

          renderer.L("tailrec", builder, function.R())
          renderer.L("suspend", builder, function.isSuspend())
          renderer.L("inline", builder, function.isInline())
          renderer.L("infix", builder, isInfix)
          renderer.L("operator", builder, isOperator)
        } else {
          renderer.L("suspend", builder, function.isSuspend())
        }

        renderer.H(builder, function)

        // Hidden-function markers are written as block comments only when s() is true.
        if (renderer.s()) {
          if (function.p0()) builder.append("/*isHiddenToOvercomeSignatureClash*/ ")
          if (function.v()) builder.append("/*isHiddenForResolutionEverywhereBesideSupercalls*/ ")
        }
      }

      builder.append(renderer.G("fun")).append(" ")
      renderer.a0(function.getTypeParameters(), builder, true)
      renderer.S(builder, function)
    }

    renderer.N(function, builder, true)
    renderer.d0(function.y(), function.H(), builder)
    renderer.T(builder, function)

    val returnType = function.getReturnType()

    // Option 10 drops the return type. Otherwise option 9, or a null type, forces it, printing
    // "[NULL]" for null; with option 9 false a non-null type is omitted when na.i_2.D matches it
    // against na.o_2.d.
    if (!(options.l.a(properties[10], options) as Boolean)) {
      if (!(options.k.a(properties[9], options) as Boolean) && returnType != null) {
        if (!na.i_2.D(returnType, na.o_2.d)) {
          builder.append(": ").append(renderer.V(returnType))
        }
      } else {
        builder.append(": ").append(
          if (returnType == null) "[NULL]"
          else renderer.V(returnType)
        )
      }
    }

    renderer.f0(builder, function.getTypeParameters())
  }

  fun renderAccessor(
    accessor: ta.f0_2,
    builder: StringBuilder,
    accessorKind: String
  ) {
    val renderer = payload as vb.g_2
    val options = renderer.a_5

    // Option 32's ordinal picks the style: 0 writes the accessor kind and "for" before the
    // property, 1 renders the accessor as a full function, and 2 writes nothing.
    when ((options.H.a(vb.k_2.Y[32], options) as vb.p_2).ordinal) {
      0 -> {
        renderer.I(accessor, builder)
        builder.append(accessorKind + " for ")
        vb.g_2.l(renderer, accessor.B0(), builder)
      }

      1 -> renderFunction(accessor, builder)
      2 -> return
      else -> {
        throw NoWhenBranchMatchedException()
      }
    }
  }

  override fun F(menu: o.n_2?) {
  }

  /**
   * The cast throws for a holder whose payload is not p.d0_2; otherwise the item is reported as
   * not handled.
   */
  override fun J(
    menu: o.n_2?,
    item: MenuItem?
  ): Boolean {
    payload as p.d0_2
    return false
  }

  override fun O(descriptor: ta.i0_2, data: Any?): Any? {
    renderAccessor(descriptor, data as StringBuilder, "getter")
    return Unit
  }

  override fun P(descriptor: qa.t_2, data: Any?): Any? {
    renderFunction(descriptor, data as StringBuilder)
    return Unit
  }

  override fun Q(descriptor: ta.h_2, data: Any?): Any? {
    val builder = data as StringBuilder
    (payload as vb.g_2).Y(descriptor, builder, true)
    return Unit
  }

  override fun T(descriptor: ta.u_2, data: Any?): Any? {
    (data as StringBuilder).append(descriptor.getName())
    return Unit
  }

  /**
   * Writes the "package" keyword and appends a space and the name only when the rendered name is
   * non-empty, so the root package renders as the bare keyword.
   */
  override fun U(descriptor: ta.w_2, data: Any?): Any? {
    val builder = data as StringBuilder
    val renderer = payload as vb.g_2
    val fqName = descriptor.q

    builder.append(renderer.G("package"))

    val name = renderer.m(z2.a_2.r(tb.d_2.e(fqName.a)))

    if (name.length > 0) {
      builder.append(" ").append(name)
    }

    // a_5.l() adds the descriptor's i value after " in context of ".
    if (renderer.a_5.l()) {
      builder.append(" in context of ")
      renderer.N(descriptor.i, builder, false)
    }

    return Unit
  }

  /**
   * Writes annotations, visibility, the typealias keyword, name and type parameters, then " = "
   * and the rendered D0() type.
   */
  override fun a(descriptor: ta.f_2, data: Any?): Any? {
    val builder = data as StringBuilder
    val renderer = payload as vb.g_2

    renderer.w(builder, descriptor, null)
    renderer.e0(descriptor.Q, builder)
    renderer.I(descriptor, builder)
    builder.append(renderer.G("typealias")).append(" ")
    renderer.N(descriptor, builder, true)
    renderer.a0(descriptor.k(), builder, false)
    renderer.y(descriptor, builder)
    builder.append(" = ").append(renderer.V((descriptor as ic.v_2).D0()))

    return Unit
  }

  /**
   * Finds the date on which the solar longitude reaches the term's target, starting from a date
   * derived from the input's b and e fields.
   */
  override fun apply(data: Any?): Any? {
    val date = data as qd.m_2
    val term = payload as qd.y_2
    val calendarSystem = net.time4j.calendar.a_2.c0
    val start = calendarSystem.a(calendarSystem.l(date.b, qd.h_2.l(date.e).g()))
    val days = start.P
    val offset = calendarSystem.f(days)
    val moment = calendarSystem.i(days)

    // Each term index maps to a multiple of 15 degrees: index 0 gives (21 % 24) * 15 = 315, index
    // 3 gives 0.
    val longitude = ((term.ordinal + 21) % 24 * 15).toDouble()
    val base = rd.b_2.c(moment).b()
    val delta = longitude - rd.d_2.b(base, 4, "solar-longitude")
    // The angular gap is reduced to [0, 360) and turned into days at 365.242189/360 per degree; a
    // sun at 350 with a target of 0 gives 10 degrees, about 10.15 days after base.
    val estimate = (delta - Math.floor(delta / 360.0) * 360.0) * 365.242189 / 360.0 + base
    // The search window is ten days wide around the estimate and never starts before base.
    var low = Math.max(base, estimate - 5.0)
    var high = estimate + 5.0

    // Bisect until the sun reaches the term's longitude
    while (true) {
      val middle = (low + high) / 2.0

      // Stops once the window is under 1e-5 days, then converts the midpoint to a date using the
      // offset taken from the start moment.
      if (high - low < 1e-5) {
        return calendarSystem.a(rd.b_2(middle).d().Z(offset).b.O())
      }

      val difference = rd.d_2.b(middle, 4, "solar-longitude") - longitude

      // A reduced difference under 180 means the target was already passed at middle, so the upper
      // bound moves down.
      if (difference - Math.floor(difference / 360.0) * 360.0 < 180.0) {
        high = middle
      } else {
        low = middle
      }
    }
  }

  /**
   * Lists the class supertypes of the given class, each replaced by classMapper.f's result when
   * that is non-null; supertypes whose classifier is not a qa.e_2 are skipped, and order is kept.
   */
  override fun b(data: Any?): Iterable<Any> {
    val classMapper = payload as pa.n_2
    val supertypes = (data as qa.e_2).w().h()
    val list = ArrayList<qa.e_2>()

    for (supertype in supertypes) {
      val classifier = supertype.f0().g()
      val declaration = classifier?.a()
      val classDescriptor = declaration as? qa.e_2
      var mapped: qa.e_2? = null

      if (classDescriptor != null) {
        mapped = classMapper.f(classDescriptor) ?: classDescriptor
      }

      if (mapped != null) {
        list.add(mapped)
      }
    }

    return list
  }

  override fun c(descriptor: ta.j0, data: Any?): Any? {
    renderAccessor(descriptor, data as StringBuilder, "setter")
    return Unit
  }

  /**
   * Affects only the calling thread's map, and does nothing when that thread has none.
   */
  override fun clear() {
    val threadLocal = payload as uf.a_2
    val map = threadLocal.get() as MutableMap<*, *>?

    if (map != null) {
      map.clear()
      threadLocal.remove()
    }
  }

  override fun d() {
    val manager = payload as GooglePlayBillingManager
    manager._billingEnabled = false
  }

  /**
   * Null is invalid. Proleptic years are numbered as in i(), so -44 is 45 BC. Years -44 to 7 are
   * checked against the local month table, and later years go to the JULIAN rules.
   */
  override fun e(date: xd.i_2?): Boolean {
    if (date == null) {
      return false
    }

    val year = date.b.e(date.e)

    if (year < -44) {
      return false
    }

    if (year < 8) {
      return date.q <= daysInMonth(year, date.i)
    }

    return xd.f_2.JULIAN.e(date)
  }

  /**
   * Dates at or after xd.a_2.d take their month length from t3.i0_2.n, dates before xd.a_2.e
   * throw, and those in between use daysInMonth.
   */
  override fun f(date: xd.i_2): Int {
    val yearOfEra = date.e
    val era = date.b
    val comparison = date.e(xd.a_2.d)
    val month = date.i

    if (comparison >= 0) {
      return t3.i0_2.n(era.e(yearOfEra), month)
    }

    if (date.e(xd.a_2.e) < 0) {
      throw IllegalArgumentException("Not valid before 45 BC: " + date)
    }

    return daysInMonth(era.e(yearOfEra), month)
  }

  override fun g(descriptor: ta.b0_2, data: Any?): Any? {
    val builder = data as StringBuilder
    val renderer = payload as vb.g_2
    val fqName = descriptor.P

    builder.append(renderer.G("package-fragment"))

    val name = renderer.m(z2.a_2.r(tb.d_2.e(fqName.a)))

    if (name.length > 0) {
      builder.append(" ").append(name)
    }

    if (renderer.a_5.l()) {
      builder.append(" in ")
      renderer.N(descriptor.h_4(), builder, false)
    }

    return Unit
  }

  /**
   * Acts only while billing is disabled and the lifecycle is at least STARTED; any other call is
   * ignored.
   */
  override fun h(billingResult: t3.g_2) {
    val manager = payload as GooglePlayBillingManager

    if (!manager._billingEnabled &&
      (manager._appLifecycle as androidx.lifecycle.x_2).d >= Lifecycle.State.STARTED
    ) {
      // Every received flag is reset before the result is read, on success and on failure.
      for (key in manager._skuDetailsReceived.keys) {
        manager._skuDetailsReceived.put(key, false)
      }

      val responseCode = billingResult.a

      // Code 0 restores the reconnect delay to 1000 ms, enables billing and runs the connected
      // handler.
      if (responseCode == 0) {
        manager.reconnectMilliseconds = 1000L
        manager._billingEnabled = true
        manager.onBillingConnected()
        return
      }

      val message = "---> Billing error " + responseCode + " " + billingResult.c
      Logger3.getInstance().logError(message, Exception(message))
      manager._billingEnabled = false

      val code = billingResult.a

      // Only these four codes schedule a retry with backoff; other failure codes leave billing
      // disabled here.
      if (code == 2 || code == 12 || code == -1 || code == 6) {
        GooglePlayBillingManager.`_access$retryBillingServiceConnectionWithExponentialBackoff`(manager)
      }
    }
  }

  /**
   * Day numbers from -676021 on go to JULIAN. Earlier ones are found by walking back from year 7,
   * with -676021 as the first day of year 8.
   */
  override fun i(mjd: Long): xd.i_2 {
    var yearStart = -676021L

    if (mjd >= -676021L) {
      return xd.f_2.JULIAN.i(mjd)
    }

    // Years in the sorted leap array take 366 days, the others 365; a day before year -44 falls
    // through to the exception.
    for (year in 7 downTo -44) {
      yearStart -= if (Arrays.binarySearch((payload as xd.a_2).a, year) >= 0) 366L else 365L

      if (yearStart <= mjd) {
        var month = 1

        while (month <= 12) {
          val monthEnd = daysInMonth(year, month) + yearStart

          // Since year length and February use the same array, the day always lands in some month;
          // yearStart + 40 runs past January's 31 days and gives month 2, day 10.
          if (monthEnd > mjd) {
            return xd.i_2.i(
              if (year <= 0) xd.l_2.BC else xd.l_2.AD,
              if (year <= 0) 1 - year else year,
              month,
              (mjd - yearStart + 1L).toInt()
            )
          }

          month++
          yearStart = monthEnd
        }
      }
    }

    throw IllegalArgumentException("Not valid before 45 BC: " + mjd)
  }

  /**
   * Returns a copy of the calling thread's map, or null when it has none, so callers cannot change
   * the stored map.
   */
  override fun j(): Map<Any?, Any?>? {
    val map = (payload as uf.a_2).get() as Map<Any?, Any?>?
    return if (map != null) HashMap(map) else null
  }

  /**
   * Inverse of i(): for years -44 to 7, the lengths of years y through 7 are subtracted from
   * -676021 to reach the first day of year y, then earlier months and the day are added.
   */
  override fun k(date: xd.i_2): Long {
    val comparison = date.e(xd.a_2.d)
    return if (comparison >= 0) {
      xd.f_2.JULIAN.k(date)
    } else if (date.e(xd.a_2.e) < 0) {
      throw IllegalArgumentException("Not valid before 45 BC: " + date)
    } else {
      val year = date.b.e(date.e)
      var mjd = -676021L

      for (previousYear in 7 downTo year) {
        val binarySearch = Arrays.binarySearch((payload as xd.a_2).a, previousYear)
        mjd -= if (binarySearch >= 0) 366L else 365L
      }

      for (month in 1 until date.i) {
        mjd += daysInMonth(year, month).toLong()
      }

      // Year 7, February 10, in a non-leap year gives -676021 - 365 + 31 + 9.
      mjd + date.q - 1L
    }
  }

  override fun l(descriptor: ta.h0_2, data: Any?): Any? {
    val builder = data as StringBuilder
    vb.g_2.l(payload as vb.g_2, descriptor, builder)
    return Unit
  }

  /**
   * Stores a copy for the calling thread only, so later changes to the caller's map do not reach
   * it.
   */
  override fun m(map: Map<Any?, Any?>) {
    (payload as uf.a_2).set(HashMap(map))
  }

  /**
   * Always returns null for any id.
   */
  fun createNodeInfo(virtualViewId: Int): u0.c_2? {
    return null
  }

  // Merges a rope piece into the stack so that sizes keep growing along the Fibonacci-like thresholds
  fun balance(piece: ub.e_2) {
    // Pieces with o() true are merged into the stack; other ub.a0_2 pieces are split and their i
    // then q parts balanced in that order, and any other type throws.
    if (piece.o()) {
      val size = piece.size()
      val thresholds = ub.a0_2.V
      // Binary search gives the threshold bucket: an exact match is its own index, otherwise the
      // insertion point minus one picks the largest threshold below size.
      var index = Arrays.binarySearch(thresholds, size)

      if (index < 0) {
        index = -(index + 1) - 1
      }

      val limit = thresholds[index + 1]
      val stack = payload as Stack<ub.e_2>

      // A piece is pushed alone when the top entry already reaches the next threshold above its
      // own size.
      if (stack.isEmpty() || stack.peek().size() >= limit) {
        stack.push(piece)
        return
      }

      val smallerLimit = thresholds[index]
      var prefix = stack.pop()

      // Smaller entries are joined on the left, since deeper entries come earlier in the sequence,
      // which keeps left-to-right order.
      while (!stack.isEmpty() && stack.peek().size() < smallerLimit) {
        val left = stack.pop()
        prefix = ub.a0_2(left, prefix)
      }

      var rope = ub.a0_2(prefix, piece)

      // The merged rope keeps absorbing the entries below it until the top reaches the threshold
      // above rope.e's bucket.
      while (!stack.isEmpty()) {
        var ropeIndex = Arrays.binarySearch(ub.a0_2.V, rope.e)

        if (ropeIndex < 0) {
          ropeIndex = -(ropeIndex + 1) - 1
        }

        val ropeLimit = ub.a0_2.V[ropeIndex + 1]

        if (stack.peek().size() >= ropeLimit) {
          break
        }

        val left = stack.pop()
        rope = ub.a0_2(left, rope)
      }

      stack.push(rope)
      return
    } else if (piece !is ub.a0_2) {
      val s = piece.javaClass.toString()
      val str = "Has a new type of ByteString been created? Found ".plus(s)
      throw IllegalArgumentException(str)
    } else {
      balance(piece.i)
      balance(piece.q)
    }
  }

  /**
   * Renders a class-like declaration: modifiers and keyword, name, then type parameters, primary
   * constructor and supertypes, with the tail skipped for enum entries.
   */
  override fun q(
    descriptor: ta.y_2,
    data: Any?
  ): Any? {
    val builder = data as StringBuilder
    val renderer = payload as vb.g_2
    val options = renderer.a_5

    val isEnumEntry = descriptor.b() == qa.f_2.ENUM_ENTRY

    if (!renderer.p()) {
      renderer.A(builder, descriptor.j0())
      renderer.w(builder, descriptor, null)

      if (!isEnumEntry) {
        renderer.e0(descriptor.getVisibility(), builder)
      }

      // Modality is omitted for an abstract interface and for a FINAL descriptor whose kind
      // reports e() as true.
      if ((!(descriptor.b() == qa.f_2.INTERFACE &&
              descriptor.e() === qa.x_2.ABSTRACT) &&
          (!descriptor.b().e() ||
              descriptor.e() !== qa.x_2.FINAL))
      ) {
        val modality = descriptor.e()
        renderer.J(modality, builder, vb.g_2.t(descriptor))
      }

      renderer.I(descriptor, builder)

      renderer.L("inner", builder, renderer.o().contains(vb.h_2.INNER) && descriptor.O())
      renderer.L("data", builder, renderer.o().contains(vb.h_2.DATA) && descriptor.M())
      renderer.L("inline", builder, renderer.o().contains(vb.h_2.INLINE) && descriptor.isInline())
      renderer.L("value", builder, renderer.o().contains(vb.h_2.VALUE) && descriptor.g())
      renderer.L("fun", builder, renderer.o().contains(vb.h_2.FUN) && descriptor.m0())

      var str: String? = null

      // The keyword comes from the descriptor's subtype, then companion status, then the kind
      // ordinal 0 to 5; any other ordinal throws.
      if (descriptor is qa.p0_2) {
        str = "typealias"
      } else if (descriptor.k0()) {
        str = "companion object"
      } else {
        when (descriptor.b().ordinal) {
          0 -> {
            str = "class"
          }

          1 -> {
            str = "interface"
          }

          2 -> {
            str = "enum class"
          }

          3 -> {
            str = "enum entry"
          }

          4 -> {
            str = "annotation class"
          }

          5 -> {
            str = "object"
          }

          else -> {
            throw NoWhenBranchMatchedException()
          }
        }
      }

      builder.append(renderer.G(str))
    }

    // When wb.e_2.l is false the name is rendered directly. Otherwise option 31 adds the companion
    // wording with the container's name, and the own name appears only when s() is true or it
    // differs from tb.g_2.b.
    if (!wb.e_2.l(descriptor)) {
      if (!renderer.p()) {
        vb.g_2.U(builder)
      }

      renderer.N(descriptor, builder, true)
    } else {
      if (options.G.a(vb.k_2.Y[31], options) as Boolean) {
        if (renderer.p()) {
          builder.append("companion object")
        }

        vb.g_2.U(builder)

        val container = descriptor.h_4()

        if (container != null) {
          builder.append("of ")
          val name = container.getName()
          builder.append(renderer.M(name, false))
        }
      }

      if (renderer.s() || descriptor.getName() != tb.g_2.b) {
        if (!renderer.p()) {
          vb.g_2.U(builder)
        }

        val name = descriptor.getName()
        builder.append(renderer.M(name, true))
      }
    }

    if (!isEnumEntry) {
      val typeParameters = descriptor.k()

      renderer.a0(typeParameters, builder, false)
      renderer.y(descriptor, builder)

      // The primary constructor is shown only for kinds whose e() is false and when option 7 is
      // set.
      if (!descriptor.b().e() && (options.i.a(vb.k_2.Y[7], options) as Boolean)) {
        val primary = descriptor.n()

        if (primary != null) {
          builder.append(" ")
          renderer.w(builder, primary, null)
          val primaryConstructor = primary as ta.t_2
          val visibility = primaryConstructor.getVisibility()

          renderer.e0(visibility, builder)
          builder.append(renderer.G("constructor"))
          renderer.d0(primaryConstructor.y(), primary.H(), builder)
        }
      }

      // Supertypes are skipped by option 22 or when na.i_2.E accepts the descriptor's j() type.
      // They are also skipped when the list is empty or holds a single type that na.i_2.x accepts.
      if (!(options.x.a(vb.k_2.Y[22], options) as Boolean) && !na.i_2.E(descriptor.j())) {
        val supertypes = descriptor.w().h()

        if (supertypes.isNotEmpty() &&
          (supertypes.size != 1 || !na.i_2.x(supertypes.iterator().next()))
        ) {
          vb.g_2.U(builder)
          builder.append(": ")

          val transform = vb.f_2(renderer, 1) as (kc.w_2) -> CharSequence

          supertypes.joinTo(builder, ", ", transform = transform)
        }
      }

      renderer.f0(builder, typeParameters)
    }

    return Unit
  }

  /**
   * Renders a constructor. s0 marks it as primary, and the containing class's primary constructor
   * is used for the delegation text.
   */
  override fun r(descriptor: ta.i_2, data: Any?): Any? {
    val isPrimary = descriptor.s0
    val builder = data as StringBuilder
    val renderer = payload as vb.g_2

    renderer.w(builder, descriptor, null)

    val options = renderer.a_5
    val properties = vb.k_2.Y
    // Visibility is written unless option 13 is off and the container's modality is SEALED; e0's
    // result tells whether anything was written.
    val visibilityRendered =
      if ((options.o.a(properties[13], options) as Boolean) || descriptor.Z().e() != qa.x_2.SEALED) {
        renderer.e0(descriptor.getVisibility(), builder)
      } else
        false

    renderer.H(builder, descriptor)

    // The keyword is dropped only for a primary constructor with no visibility written and option
    // 40 off.
    val renderKeyword =
      if (!(options.P.a(properties[40], options) as Boolean) && isPrimary && !visibilityRendered) false else true

    if (renderKeyword) {
      builder.append(renderer.G("constructor"))
    }

    val containing = descriptor.h()

    if (options.A.a(properties[25], options) as Boolean) {
      if (renderKeyword) {
        builder.append(" ")
      }

      renderer.N(containing, builder, true)
      renderer.a0(descriptor.getTypeParameters(), builder, false)
    }

    renderer.d0(descriptor.y(), descriptor.H(), builder)

    // With option 15, a secondary constructor shows a this(...) call listing the primary
    // constructor's parameters whose C0() is false and whose Y is null; with none left, nothing is
    // added.
    if ((options.q.a(properties[15], options) as Boolean) && !isPrimary) {
      val primary = containing.n()

      if (primary != null) {
        val parameters = (primary as ta.t_2).y()
        val withoutDefaults = ArrayList<ta.q0_2>()

        for (parameter in parameters) {
          val valueParameter = parameter as ta.q0_2

          if (!valueParameter.C0() && valueParameter.Y == null) {
            withoutDefaults.add(valueParameter)
          }
        }

        if (withoutDefaults.isNotEmpty()) {
          builder.append(" : ").append(renderer.G("this"))

          val transform = vb.d_2.c0 as (ta.q0_2) -> CharSequence

          builder.append(withoutDefaults.joinToString(", ", "(", ")", transform = transform))
        }
      }
    }

    if (options.A.a(vb.k_2.Y[25], options) as Boolean) {
      renderer.f0(builder, descriptor.getTypeParameters())
    }

    return Unit
  }

  /**
   * An empty key returns an empty list before findNode can index it.
   */
  fun valuesFor(key: String): List<Any?> {
    if (key.isEmpty()) return Collections.emptyList()
    val node = findNode(payload as vd.h0_2?, key, 0) ?: return Collections.emptyList()
    val values = node.e ?: return Collections.emptyList()
    // The view cannot be modified, and insert never changes an existing list, so the result stays
    // fixed.
    return Collections.unmodifiableList(values)
  }

  override fun t(data: Any?, descriptor: ta.z_2): Any? {
    val builder = data as StringBuilder
    (payload as vb.g_2).N(descriptor, builder, true)
    return Unit
  }

  /**
   * True only when q on the data returns a positive number for the payload.
   */
  override fun test(data: Any?): Boolean {
    return (data as td.i_2).q(payload as td.j) > 0
  }

  /**
   * Kind 17 prints the tree as "count=N,labels={key=>[values],...}"; every other kind uses the
   * default string.
   */
  override fun toString(): String {
    when (kind) {
      17 -> {
        val labels = ArrayList<String>()
        collectLabels(payload as vd.h0_2?, StringBuilder(), labels)
        val builder = StringBuilder()
        builder.append("count=")
        builder.append(labels.size)
        builder.append(",labels={")

        for (label in labels) {
          builder.append(label)
          builder.append("=>")
          builder.append(valuesFor(label))
          builder.append(',')
        }

        // Removes the trailing comma; with no keys it removes the "{" instead, giving
        // "count=0,labels=}".
        builder.deleteCharAt(builder.length - 1).append('}')
        return builder.toString()
      }

      else -> {
        return super.toString()
      }
    }
  }

  /**
   * Always returns null for any focus type.
   */
  fun findFocus(focusType: Int): u0.c_2? {
    return null
  }

  /**
   * February has 29 days only when the year is in the sorted leap array; months outside 1 to 12
   * throw.
   */
  fun daysInMonth(
    year: Int,
    month: Int
  ): Int =
    when (month) {
      2 -> if (Arrays.binarySearch((payload as xd.a_2).a, year) >= 0) 29 else 28
      4, 6, 9, 11 -> 30
      1, 3, 5, 7, 8, 10, 12 -> 31
      else -> throw IllegalArgumentException("Invalid month: " + month)
    }

  // Longest stored key that starts at start within sequence, or an empty string
  fun longestPrefix(
    sequence: CharSequence,
    start: Int
  ): String {
    // Walks the tree from start, recording the position just past the last matched character whose
    // node holds values.
    val length = sequence.length
    var position = start
    var end = position

    var node = payload as vd.h0_2?

    while (node != null && position < length) {
      val ch = sequence[position]
      val pivot = node.a

      when {
        ch < pivot -> node = node.b
        ch > pivot -> node = node.d
        else -> {
          ++position
          // Keys "ab" and "abcd" with input "abcx" record end 2 after b; the walk then fails at x,
          // so "ab" is returned.
          if (node.e != null) {
            end = position
          }
          node = node.c
        }
      }
    }

    // No match, or a start at or past the end, gives an empty string.
    if (start >= end) {
      return ""
    } else {
      return sequence.subSequence(start, end).toString()
    }
  }

  /**
   * Always reports the action as not handled.
   */
  fun performAction(
    virtualViewId: Int,
    action: Int,
    arguments: Bundle?
  ): Boolean = false
}
