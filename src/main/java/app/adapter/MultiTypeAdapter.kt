/*
 * Wraps one untyped delegate object and implements many unrelated interfaces over it. Each
 * constructor stores a different kind of object in delegate, and each method casts delegate to the
 * one type it needs, so a method only works on an instance built with a matching delegate. A
 * mismatched call fails at the cast. The real work falls into a few groups: byte reads from an
 * InputStream, StAX events forwarded to a stream writer, menu and drawer callbacks, text-to-speech
 * listener notification, quoted-string writing and lock forwarding. Many other overrides just
 * return this or null.
 */
package app.adapter

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.t0_2
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import app.tts.TtsManager
import app.tts.listener.TtsManagerListener
import tts.data.TtsVoice
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser.Reader.EndOfFileException
import f4.q_2
import f4.r_2
import f4.w_2
import i4.j
import java.io.InputStream
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.locks.ReentrantLock
import jc.n_2
import jd.l_2
import ka.f1_2
import ka.g0_2
import ka.k0_2
import ka.o0
import ka.r1_2
import ka.z0
import o.f0_2
import o.f_2
import o.g_2
import o.p_2
import o.y_2
import org.apache.poi.javax.xml.namespace.NamespaceContext
import org.apache.poi.javax.xml.namespace.QName
import org.apache.poi.javax.xml.stream.XMLEventReader
import org.apache.poi.javax.xml.stream.XMLEventWriter
import org.apache.poi.javax.xml.stream.XMLStreamConstants
import org.apache.poi.javax.xml.stream.XMLStreamException
import org.apache.poi.javax.xml.stream.events.Attribute
import org.apache.poi.javax.xml.stream.events.Comment
import org.apache.poi.javax.xml.stream.events.DTD
import org.apache.poi.javax.xml.stream.events.EntityReference
import org.apache.poi.javax.xml.stream.events.Namespace
import org.apache.poi.javax.xml.stream.events.ProcessingInstruction
import org.apache.poi.javax.xml.stream.events.StartDocument
import org.apache.poi.javax.xml.stream.events.StartElement
import org.apache.poi.javax.xml.stream.events.XMLEvent
import p.c1_2
import p.c3_2
import p.g3_2
import p.k2_2
import qa.k_2
import qa.m0_2
import qa.s_2
import qa.t_2
import qa.v_2
import qa.x_2
import se.i_2
import ta.b0_2
import ta.h0_2
import ta.h_2
import ta.i0_2
import ta.j0
import ta.q0_2
import ta.u_2
import ta.z_2
import u0.m_2

class MultiTypeAdapter : r_2, gc.e_2, m_2, j, n_2, l_2, qa.m_2, r2.b_2, jd.m_2, m0_2, s_2, k2_2, XMLEventWriter, XMLStreamConstants,
    y_2, o.l_2, c1_2 {

    /**
     * Records which constructor variant built the object; inside this class only the kind
     * constructor's dispatch and toString read it.
     */
    val kind: Int

    /**
     * The single wrapped object. It is mutable and nullable, and every method that uses it casts
     * it with as, so a wrong or null value throws at the cast rather than returning a default.
     */
    var delegate: Any? = null

    /**
     * Stores only the kind and leaves delegate null, and the flag is not read. Such instances suit
     * only the methods that never touch delegate, like the ones returning this or null.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }

    /**
     * Fixes kind at 18; x later casts delegate back to s2.c_2, so only instances built here can
     * answer x.
     */
    constructor(openHelper: s2.c_2) {
        this.kind = 18
        this.delegate = openHelper
    }

    /**
     * Chooses the delegate from the kind: 4 picks an object by SDK level, 9 builds a main-looper
     * Handler, 11 an empty ConcurrentLinkedQueue, and every other value d3.j(25). For example kind
     * 11 yields an empty queue, while kind 7 yields d3.j(25).
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            4 -> delegate = if (Build.VERSION.SDK_INT >= 24) h0.k_2() else a4.a_2(29)
            9 -> {
                val mainLooper = Looper.getMainLooper()
                val handler: Handler
                // On API 28 and later the handler comes from d3.d_2.b. Older versions reach the
                // three-argument Handler constructor by reflection, passing a null callback and
                // true, and fall back to a plain main-looper Handler if that constructor can't be
                // found or called.
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = d3.d_2.b(mainLooper)
                } else {
                    handler = try {
                        Handler::class.java
                            .getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
                            .newInstance(mainLooper, null, true)
                    } catch (ex: IllegalAccessException) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", ex)
                        Handler(mainLooper)
                    } catch (ex: InstantiationException) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", ex)
                        Handler(mainLooper)
                    } catch (ex: NoSuchMethodException) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", ex)
                        Handler(mainLooper)
                    } catch (ex: InvocationTargetException) {
                        // InvocationTargetException means the constructor itself threw. Unchecked
                        // causes are rethrown unchanged and checked ones are wrapped in
                        // RuntimeException, so the failure is not hidden behind the reflection
                        // wrapper.
                        val cause = ex.cause
                        if (cause is RuntimeException) {
                            throw cause
                        }
                        if (cause is Error) {
                            throw cause
                        }
                        throw RuntimeException(cause)
                    }
                }
                delegate = handler
            }
            11 -> delegate = ConcurrentLinkedQueue<Any>()
            else -> delegate = d3.j(25)
        }
    }

    /**
     * The view constructors fix kind at 17 for TextView and 16 for EditText, wrapping the view in
     * a helper object instead of storing it directly.
     */
    constructor(text: TextView) {
        this.kind = 17
        this.delegate = l1.g_2(text)
    }

    constructor(text: EditText) {
        this.kind = 16
        this.delegate = j1.o_2(text)
    }

    /**
     * Kind 13 wraps the stream in jd.h_2 with wc.a_2.b; read then forwards character reads to that
     * wrapper.
     */
    constructor(stream: InputStream) {
        this.kind = 13
        this.delegate = jd.h_2(stream, wc.a_2.b)
    }

    /**
     * Builder-style overrides like this one return the same instance and drop their arguments, so
     * chained calls all land on one object.
     */
    override fun A(): s_2  {
        return this
    }
    /**
     * Visitor overloads such as this one, Q, T, U, a, g, q and t ignore their input and return
     * null. O, c and r instead route to P.
     */
    override fun B(descriptor: q0_2, data: Any?): Any? {
        return null

    }
    override fun C(): s_2  {
        return this
    }

    /**
     * Returns false for the delegate's own i menu. Any other menu first has its p0.b value copied
     * into delegate.n0, and then the P callback decides the result; with no callback the result is
     * false.
     */
    override fun D(menu: o.n_2): Boolean {
        val delegate = (delegate as p.l_2)

        if (menu === delegate.i) return false
        delegate.n0 = (menu as f0_2).p0.b

        val callback: y_2? = delegate.P

        return callback?.D(menu) ?: false
    }

    /**
     * Builds a new WrapperAdapter around the delegate on each call and ignores multiFactory.
     */
    override fun E(multiFactory: w_2): q_2 {
        return WrapperAdapter(delegate as d3.j)
    }

    /**
     * Passes the menu on only when m0 is set; otherwise nothing happens.
     */
    override fun F(menu: o.n_2) {
        (delegate as ActionMenuView).m0?.F(menu)
    }

    override fun G(list: List<*>): s_2 = this

    override fun H(owner: k_2): s_2  {
        return this
    }
    /**
     * Reads two bytes big-endian, because Kotlin evaluates the left S() first. Bytes 0x12 then
     * 0x34 give 0x1234 (4660). End of stream on either read throws EndOfFileException.
     */
    override fun I(): Int = (S().toInt() shl 8) or (S().toInt())

    /**
     * The toolbar's x0 gets the first chance at the item, and the z0 listener only gets one if x0
     * declined. The result is true if either handled it, and false when r0 is null.
     */
    override fun J(menu: o.n_2, item: MenuItem): Boolean {
        val v = (delegate as ActionMenuView)

        var invoked = false

        v.r0?.run {
            val toolbar: Toolbar = (this as c3_2).b
            if (toolbar.x0.a(item)) {
                invoked = true
            } else {
                val listener: g3_2? = toolbar.z0
                if (listener != null && (listener as t0_2).b.b.onMenuItemSelected(0, item)) {
                    invoked = true
                }
            }
        }

        return invoked
    }

    override fun K(): s_2 {
        return this
    }

    override fun L(): s_2  {
        return this
    }

    override fun M(type: kc.w_2): s_2  {
        return this
    }
    override fun N(value: Int, fraction: Float) {
    }

    override fun O(descriptor: i0_2, data: Any?): Any? {
        return P(descriptor, data)
    }

    override fun P(descriptor: t_2, data: Any?): Any? {
        return ka.i0_2(delegate as g0_2, descriptor)
    }

    override fun Q(descriptor: h_2, data: Any?): Any?=null

    /**
     * First clears every pending message on handler Q, since a null token matches all. It then
     * looks up the entry in V whose b is this menu and posts an f_2 runnable 200 ms later with the
     * menu as its token, which z cancels.
     */
    override fun R(menu: o.n_2, item: p_2) {
        val d = (delegate as o.h_2)
        val q = d.Q
        q.removeCallbacksAndMessages(null)
        val items = d.V
        var i = -1
        var j = 0
        var k = items.size
        while (j < k) {
            if (menu === (items[j] as g_2).b) {
                i = j
                break
            }
            j++
        }
        // A menu not found in V posts nothing, although the earlier clear has already run.
        if (i == -1) {
            return
        }
        j = i + 1
        // The entry after the match, or null when the match is last: with three entries and the
        // match at index 2, next is null.
        var next: g_2? = if (j < items.size) {
            items[j] as g_2?
        } else {
            null
        }
        q.postAtTime(f_2(this, next, item, menu), menu, SystemClock.uptimeMillis() + 200L)
    }

    /**
     * InputStream.read returns 0–255 or -1, so the Short is never negative; -1 becomes
     * EndOfFileException instead of a value.
     */
    override fun S(): Short {
        val c = ((delegate as InputStream).read())

        if (c == -1) {
            throw EndOfFileException()
        }

        return c.toShort()
    }

    override fun T(descriptor: u_2, data: Any?): Any?=null

    override fun U(descriptor: ta.w_2, data: Any?): Any?=null


    /**
     * Writes the whole string through zc.q_2.p with the range 0 to text.length. writeLong and u
     * build on this path.
     */
    override fun V(text: String) {
        zc.q_2.p((delegate as zc.a_2), text, 0, text.length)
    }

    override fun W(): s_2  {
        return this
    }

    /**
     * The delegate must be a TtsManager. Every registered listener is told, and status goes last
     * in the listener call although it comes first here.
     */
    fun notifySpeakError(status: Int, message: String?) {
        val manager = delegate as TtsManager

        manager.listeners.items.forEach {
            (it.listener as TtsManagerListener).onSpeakError(manager, message, status)
        }
    }

    /**
     * On failure the engine is shut down, the speaker is marked uninitialized and then dropped
     * before any listener runs, so listeners already see speaker as null. Listeners are told in
     * both the success and the failure case.
     */
    fun notifySpeakerInited(success: Boolean) {
        val delegate = delegate as TtsManager

        if (!success) {
            delegate.speaker?.apply {
                this.engine.shutdown()
                initialized = false
            }
            delegate.speaker = null
        }


        delegate.listeners.items.forEach {
            (it.listener as TtsManagerListener).onSpeakerInited(delegate, success)
        }
    }

    /**
     * Empties the queue held in speechQueue.delegate before the listeners hear of the new voice,
     * which may be null.
     */
    fun notifyVoiceChanged(voice: TtsVoice?) {
        val tts = delegate as TtsManager

        (tts.speechQueue.delegate as ConcurrentLinkedQueue<*>).clear()

        tts.listeners.items.forEach {
            (it.listener as TtsManagerListener).onVoiceChanged(tts, voice)
        }
    }

    override fun a(descriptor: ta.f_2, data: Any?): Any?= null

    /**
     * Maps each StAX event type to the matching write call on the i_2 writer. A START_ELEMENT
     * recurses into this method for its namespaces and then its attributes, so namespace
     * declarations are written ahead of attributes.
     */
    override fun add(event: XMLEvent) {
        val delegate = delegate as  se.i_2

        when (event.eventType) {
            XMLStreamConstants.START_ELEMENT -> {
                val b: StartElement = event.asStartElement()
                val n: QName = b.name
                delegate.writeStartElement(n.prefix, n.localPart, n.namespaceURI)

                var namespaces = b.namespaces
                while (namespaces.hasNext()) {
                    add(namespaces.next() as Namespace)
                }

                namespaces = b.attributes
                while (namespaces.hasNext()) {
                    add(namespaces.next() as Attribute)
                }
            }
            XMLStreamConstants.END_ELEMENT -> delegate.writeEndElement()
            XMLStreamConstants.PROCESSING_INSTRUCTION -> {
                val pi = event as ProcessingInstruction
                delegate.writeProcessingInstruction(pi.target, pi.data)
            }

            XMLStreamConstants.CHARACTERS -> {
                val ch = event.asCharacters()
                val str: String = ch.data

                // Character events flagged as CDATA keep their section form instead of being
                // written as escaped text.
                if (ch.isCData) {
                    delegate.writeCData(str)
                } else {
                    delegate.writeCharacters(str)
                }
            }

            XMLStreamConstants.COMMENT -> delegate.writeComment((event as Comment).text)

            XMLStreamConstants.START_DOCUMENT -> {
                val docu = event as StartDocument
                // The encoding overload is used only when the start event set one explicitly;
                // otherwise only the version is written.
                if (!docu.encodingSet()) {
                    delegate.writeStartDocument(docu.version)
                } else {
                    delegate.writeStartDocument(docu.characterEncodingScheme, docu.version)
                }
            }
            XMLStreamConstants.END_DOCUMENT ->
                delegate.writeEndDocument()
            XMLStreamConstants.ENTITY_REFERENCE -> delegate.writeEntityRef((event as EntityReference).name)

            XMLStreamConstants.ATTRIBUTE -> {
                val attr = event as Attribute
                val attrName = attr.name
                delegate.writeAttribute(attrName.prefix,
                                    attrName.namespaceURI,
                                    attrName.localPart,
                                    attr.value)
            }

            XMLStreamConstants.DTD -> delegate.writeDTD((event as DTD).documentTypeDeclaration)

            XMLStreamConstants.CDATA -> delegate.writeCData(event.asCharacters().data)

            XMLStreamConstants.NAMESPACE -> {
                val ns = event as Namespace
                delegate.writeNamespace(ns.prefix, ns.namespaceURI)
            }

            else -> {
                // Unknown event types are accepted only if they are b_2 events that can write
                // themselves; anything else throws XMLStreamException.
                if (event is org.codehaus.stax2.ri.evt.b_2) {
                    (event as org.codehaus.stax2.ri.evt.b_2).writeUsing(delegate)
                } else {
                    throw XMLStreamException("Don't know how to output event $event")
                }
            }
        }
    }

    /**
     * For f0_2 menus, o0.k().c(false) is called before the P callback, which is skipped if null,
     * is told of the close.
     */
    override fun b(menu: o.n_2, allMenusAreClosing: Boolean) {
        if (menu is f0_2) {
            menu.o0.k().c(false)
        }
        (delegate as p.l_2).P?.b(menu, allMenusAreClosing)
    }

    /**
     * Returns the delegate as mc.c_2 without copying, so callers get the same object this adapter
     * wraps.
     */
    override fun build(): t_2 = delegate as mc.c_2

    override fun c(descriptor: j0, data: Any?): Any? {

        return P(descriptor, data)
    }

    /**
     * close, flush, the prefix and namespace methods and the namespace-context property forward
     * straight to the i_2 writer.
     */
    override fun close() {
        return (delegate as i_2).close()
    }

    override fun d(): s_2  {
        return this
    }

    /**
     * Fills buffer from index 0 and retries short reads until count bytes arrive or the stream
     * ends. With count 10 and only 4 bytes left it returns 4, and the next call throws
     * EndOfFileException. A count of 0 returns 0 without reading.
     */
    override fun e(count: Int, buffer: ByteArray): Int {
        val delegate = delegate as InputStream
        var read = 0
        var ret = 0
        while (read < count) {
            ret = delegate.read(buffer, read, count - read)
            if (ret == -1) {
                break
            }
            read += ret
        }
        if (read == 0 && ret == -1) {
            throw EndOfFileException()
        }
        return read
    }

    /**
     * Returns false unless DrawerLayout.n accepts the view and delegate.i(view) is not 2; only
     * then is c(view, true) called and true returned.
     */
    override fun f(view: View): Boolean {
        val delegate = (delegate as DrawerLayout)

        if (!DrawerLayout.n(view) || delegate.i(view) == 2) {
            return false
        }

        delegate.c(view, true)

        return true
    }

    override fun flush() {
        (delegate as i_2).flush()
    }

    override fun g(descriptor: b0_2, data: Any?): Any?=null

    override fun getNamespaceContext(): NamespaceContext? {
        return (delegate as i_2).namespaceContext
    }

    override fun getPrefix(uri: String): String? {
        return (delegate as i_2).getPrefix(uri)
    }


    override fun h(descriptor: u_2): s_2  {
        return this
    }

    override fun i(visibility: db.p_2): s_2  {
        return this
    }

    override fun j(name: tb.e_2): s_2  {
        return this
    }

    override fun k(value: Int) {
    }

    /**
     * Picks the wrapper from the Q flag and the number of non-null accessors, which can only be 0,
     * 1 or 2. For example Q true with only i0 set gives a count of 1 and so ka.m0_2.
     */
    override fun l(descriptor: h0_2, data: Any?): Any?  {
        val receiver = delegate as g0_2

        val accessorCount = listOf(descriptor.i0, descriptor.j0_2).count { it != null }

        return if (descriptor.Q) {
            when (accessorCount) {
                0 -> k0_2(receiver, descriptor)
                1 -> ka.m0_2(receiver, descriptor)
                2 -> o0(receiver, descriptor)
                else -> throw r1_2("Unsupported property: $descriptor")
            }
        } else {
            when (accessorCount) {
                0 -> z0(receiver, descriptor)
                1 -> ka.c1_2(receiver, descriptor)
                2 -> f1_2(receiver, descriptor)
                else -> throw r1_2("Unsupported property: $descriptor")
            }
        }
    }



    /**
     * lock and unlock forward to a ReentrantLock, so each lock needs exactly one unlock from the
     * same thread.
     */
    override fun lock() {
        (delegate as ReentrantLock).lock()
    }

    override fun m(descriptor: x_2): s_2 {
        return this
    }

    /**
     * Writes one character through the delegate, the counterpart of V for single characters.
     */
    override fun n(c: Char) {
        zc.q_2.o((delegate as zc.a_2), c)
    }

    override fun o(): s_2 {
        return this
    }

    override fun p(value: Int) {
    }

    override fun q(descriptor: ta.y_2, data: Any?): Any?=null


    override fun r(descriptor: ta.i_2, data: Any?): Any? {
        return P(descriptor, data)
    }

    override fun read(buffer: CharArray, offset: Int, length: Int): Int {
        return (delegate as jd.h_2).a(buffer, offset, length)
    }

    /**
     * Scans the package fragments for classId.a, skipping any that are not hc.c_2, and returns the
     * first non-null class found, or null when none matches.
     */
    override fun s(classId: tb.b_2): gc.d_2? {
        for (packageFragment in
        v_2.i(delegate as qa.g0_2, classId.a)) {

            if (packageFragment !is hc.c_2)
                continue

            val binaryClass = packageFragment.W.s(classId)

            if (binaryClass != null) {
                return binaryClass
            }
        }

        return null
    }

    override fun setDefaultNamespace(uri: String?) {
        (delegate as i_2).setDefaultNamespace(uri)
    }

    override fun setNamespaceContext(namespaceContext: NamespaceContext) {
        (delegate as i_2).namespaceContext = namespaceContext
    }

    override fun setPrefix(prefix: String, uri: String) {
        (delegate as i_2).setPrefix(prefix, uri)
    }

    override fun skip(l: Long): Long {
        val delegate = delegate as InputStream

        if (l < 0L) {
            // No point in trying to skip backwards.
            return 0L
        }
        // ret counts bytes still to skip. If 100 are requested, skip gives 60, then skip gives 0
        // and read hits the end, the loop stops with ret at 40 and the method returns 60.
        var ret = l
        while (ret > 0L) {
            val numSkipped = delegate.skip(ret)
            if (numSkipped <= 0L) {
                // Nothing was skipped: read one byte to tell the end of the stream from a skip() that does nothing.
                if (delegate.read() == -1) {
                    break
                } else {
                    ret--
                }
            } else {
                ret -= numSkipped
            }
        }
        return l - ret
    }

    override fun t(data: Any?, descriptor: z_2): Any?=null

    /**
     * Kind 22 prints the delegate followed by the key set of a map read from its W field; every
     * other kind uses the default Any.toString.
     */
    override fun toString(): String {
        return run {
            return when (kind) {
                22 -> {
                    val delegate = (delegate as hb.r_2)
                    "$delegate: ${(ze.g_2.u(delegate.W, hb.r_2.b0[0]) as Map<*, *>).keys}"
                }

                else -> {
                    super.toString()
                }
            }
        }
    }

    /**
     * Writes text in double quotes, escaping each character whose code falls inside the jd.d0_2.a
     * table and has a non-null entry there. Unescaped runs are copied in single chunks between
     * escapes. For a five-character text where only index 2 has an entry, it writes the quote,
     * range 0–2, the entry, range 3–5 and the closing quote.
     */
    override fun u(text: String) {
        val delegate = delegate as zc.a_2

        zc.q_2.o(delegate, '"')

        var lastNonEscapedPosition = 0

        for (i in text.indices) {
            val c = text[i]
            if (c.code < jd.d0_2.a.size) {
                if (jd.d0_2.a[c.code] != null) {
                    zc.q_2.p(delegate, text, lastNonEscapedPosition, i)
                    val escapedString = jd.d0_2.a[c.code]!!

                    zc.q_2.p(delegate, escapedString, 0, escapedString.length)
                    lastNonEscapedPosition = i + 1
                }
            }
        }
        // Flushes the tail after the last escape; for text with no escapes this writes the whole
        // string at once.
        zc.q_2.p(delegate, text, lastNonEscapedPosition, text.length)

        zc.q_2.o(delegate, '"')
    }

    override fun unlock() {
        (delegate as ReentrantLock).unlock()
    }

    /**
     * Hands the argument and the label "kind" to e.o_2.w before returning this.
     */
    override fun v(kind: Int): s_2 {
        e.o_2.w(kind, "kind")

        return this
    }

    override fun w(additionalAnnotations: ra.h_2): s_2  {
        return this
    }


    /**
     * Writes the decimal text of the value, so 42L becomes "42" through V.
     */
    override fun writeLong(value: Long) {
         V(value.toString())
    }

    /**
     * Ignores fileName and wraps whatever V returns from the s2.c_2 delegate in l2.a_2.
     */
    override fun x(fileName: String): r2.a_2 {
        return l2.a_2((delegate as s2.c_2).V())
    }

    /**
     * Removes only the callbacks posted by R with this menu as the token, leaving other menus'
     * pending work alone.
     */
    override fun z(menu: o.n_2, item: MenuItem) {
        (delegate as o.h_2).Q.removeCallbacksAndMessages(menu)
    }

    /**
     * Drains the reader in order through add(event); an exception from any event stops the loop,
     * leaving earlier events already written.
     */
    override fun add(reader: XMLEventReader) {
        var event: XMLEvent
        while (reader.hasNext()) {
            event = reader.nextEvent()
            add(event)
        }
    }
}
