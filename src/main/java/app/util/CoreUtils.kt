/*
 * Collects unrelated static helpers in the companion of an abstract base whose toString switches
 * on an integer kind. The helpers fall into groups: serial descriptor builders that check names
 * before building descriptors, a next-run-time calculator for retried and periodic work, stream
 * copying and reading, a long Glide setup routine, polymorphic serializer error helpers, module
 * flattening, boolean flag checks, and extension accessors on extendable messages. Most helpers
 * stand alone. readBytes relies on copyStream, and registerComponents builds a fresh Registry,
 * fills it and returns it. No helper keeps state between calls; each works only on the objects
 * passed in.
 */
package app.util

import adapters.DeferredResolver
import android.content.res.AssetFileDescriptor
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import bitmap.BitmapEncoder
import bitmap.DefaultHeaderParser
import bitmap.Downsampler
import bitmap.ExifHeaderParser
import bitmap.ImageDecoderBitmapDecoder
import bitmap.PassthroughDecoder
import bitmap.SourceBitmapDecoder
import bitmap.VideoFrameDecoder
import bitmap.WrappingBitmapDecoder
import builders.SetBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import components.MultiComponent
import concurrent.ListenableFuture
import decode.ResourceDecoder
import decoding.Decoder
import descriptors.DescriptorBuilder
import descriptors.DescriptorImpl
import descriptors.PrimitiveKind
import descriptors.SerialDescriptor
import descriptors.StructureKind
import di.ModuleDefinition
import drawable.AnimatedDrawableDecoder
import drawable.AnimatedImageDecoder
import drawable.ResourceDrawableDecoder
import encode.DrawableEncoder
import encoding.Encoder
import flags.Flags
import frames.FrameDecoder
import futures.FutureAdapter
import gif.AnimatedGif
import gif.GifBufferDecoder
import gif.GifStreamDecoder
import helpers.ComponentVariant
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.nio.ByteBuffer
import java.util.Collections
import kinds.MemberKind
import kinds.Modality
import kinds.Visibility
import kotlin.reflect.KType
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance
import kotlinx.coroutines.Deferred
import loader.AssetLoaderFactory
import loader.BasicFactory
import loader.FileLoaderFactory
import loader.ResourceBackedFactory
import loader.UriLoaderFactory
import loader.UrlModel
import media.ContextLoaderFactory
import proto.ExtendableMessage
import proto.GeneratedExtension
import serialization.BuiltinSerializers
import serialization.PolymorphicErrors
import serialization.PrimitiveDescriptor
import serializers.PolymorphicBaseSerializer
import span.SpanItem
import stream.HttpLoaderFactory
import stream.MediaStoreLoaderFactory
import support.CompositeTranscoder
import support.FlagField
import support.FlagHolderOne
import support.FlagHolderThree
import support.FlagHolderTwo
import transcode.BytesTranscoder
import web.UrlStreamFactory
import work.BackoffPolicy

/**
 * Only toString reads kind here, and it treats the value 14 specially. Subclasses must supply
 * parseArguments and describe.
 */
abstract class CoreUtils(@JvmField val kind: Int) {

    /**
     * The marker argument is ignored. Every instance built through this constructor gets kind 15,
     * which toString does not treat specially.
     */
    constructor(marker: Boolean) : this(15)

    /**
     * Every kind except 14 falls back to the default Any.toString, so describe() is consulted only
     * for that one kind.
     */
    override fun toString(): String = when (kind) {
        14 -> describe()
        else -> super.toString()
    }

    /**
     * Returns true when no item has a positive amount, including when the list is empty. For
     * amounts [0, 0] it returns true; for [0, 3] it stops at index 1 and returns false. Negative
     * amounts are treated like zero.
     */
    open fun allDurationsZero(): Boolean {
        // Assumes the receiver is a net.time4j.d0_2. Calling this on any other subclass throws
        // ClassCastException.
        val items = (this as net.time4j.d0_2).e
        val size = items.size
        for (index in 0 until size) {
            if ((items[index] as SpanItem).amount() > 0L) {
                return false
            }
        }
        return true
    }

    abstract fun parseArguments(input: String, items: List<*>): List<*>

    /**
     * Its text becomes the toString result only when kind is 14.
     */
    abstract fun describe(): String

    companion object {

        // The flag list is built and then discarded.
        @JvmStatic
        fun loadVisibilities(owner: kotlin.jvm.internal.n_2) {
            val visibilityField = Flags.VISIBILITY
            Visibility.entries.map { it.flag }
        }

        /**
         * Checks a primitive serial name and wraps it in a PrimitiveDescriptor of
         * PrimitiveKind.DEFAULT. isBlank rejects empty and whitespace-only names alike, so "  "
         * fails just as "" does.
         */
        @JvmStatic
        fun createSerialDescriptor(serialName: String): PrimitiveDescriptor {
            val kind = PrimitiveKind.DEFAULT
            if (serialName.isBlank()) {
                throw IllegalArgumentException("Blank serial names are prohibited")
            }
            // Scans every built-in serializer and refuses a name equal to any of their serial
            // names. The comparison is exact and case-sensitive, so a name that differs only in
            // case passes.
            for (serializer in BuiltinSerializers.byClass.values) {
                if (serialName == serializer.descriptor.serialName()) {
                    throw IllegalArgumentException(
                        """
                The name of serial descriptor should uniquely identify associated serializer.
                For serial name $serialName there already exists ${serializer::class.simpleName}.
                Please refer to SerialDescriptor documentation for additional information.
            """.trimIndent()
                    )
                }
            }
            return PrimitiveDescriptor(serialName, kind)
        }

        /**
         * Wraps the Deferred in a DeferredResolver and returns the ListenableFuture that
         * FutureAdapter.getFuture makes from it. The receiver is not awaited here.
         */
        @JvmStatic
        fun Deferred<*>.deferredToListenable(): ListenableFuture = FutureAdapter.getFuture(DeferredResolver(this, 0))

        /**
         * Calls backing.build() first, then returns the receiver only when it holds at least one
         * element. An empty builder is swapped for the shared SetBuilder.EMPTY instance.
         */
        @JvmStatic
        fun SetBuilder.nonEmptyOrEmpty(): SetBuilder {
            backing.build()
            return if (size > 0) this else SetBuilder.EMPTY
        }

        /**
         * Builds a CLASS-kind descriptor. The builder lambda runs on a fresh DescriptorBuilder
         * before the descriptor is created, so the element count passed along is the number of
         * element names the lambda added. The vararg descriptors are copied into a list.
         */
        @JvmStatic
        fun buildSerialDescriptor(
            serialName: String,
            vararg vartypes: SerialDescriptor,
            builder: (DescriptorBuilder) -> Unit
        ): DescriptorImpl {
            if (serialName.isBlank()) {
                throw IllegalArgumentException("Blank serial names are prohibited")
            }
            val descriptorBuilder = DescriptorBuilder(serialName)
            builder(descriptorBuilder)
            return DescriptorImpl(serialName, StructureKind.CLASS, descriptorBuilder.elementNames.size, vartypes.toList(), descriptorBuilder)
        }

        /**
         * Same flow as buildSerialDescriptor but with a kind chosen by the caller.
         * StructureKind.CLASS is refused, which leaves buildSerialDescriptor as the only path in
         * this file that makes CLASS descriptors.
         */
        @JvmStatic
        fun buildSerialDescriptorWithKind(
            serialName: String,
            kind: SerialKind,
            vararg vartypes: SerialDescriptor,
            builder: (DescriptorBuilder) -> Unit
        ): DescriptorImpl {
            if (serialName.isBlank()) {
                throw IllegalArgumentException("Blank serial names are prohibited")
            }
            if (kind == StructureKind.CLASS) {
                throw IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
            }
            val descriptorBuilder = DescriptorBuilder(serialName)
            builder(descriptorBuilder)
            return DescriptorImpl(serialName, kind, descriptorBuilder.elementNames.size, vartypes.toList(), descriptorBuilder)
        }

        /**
         * Checks the name and kind like buildSerialDescriptorWithKind but runs no builder lambda.
         * The descriptor therefore takes the element count of a DescriptorBuilder to which nothing
         * has been added here.
         */
        @JvmStatic
        fun buildSerialDescriptorNoBuilder(
            serialName: String,
            kind: SerialKind,
            vararg vartypes: SerialDescriptor
        ): DescriptorImpl {
            if (serialName.isBlank()) {
                throw IllegalArgumentException("Blank serial names are prohibited")
            }
            if (kind == StructureKind.CLASS) {
                throw IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
            }
            val descriptorBuilder = DescriptorBuilder(serialName)
            return DescriptorImpl(serialName, kind, descriptorBuilder.elementNames.size, vartypes.toList(), descriptorBuilder)
        }

        /**
         * Picks one of four cases in a fixed order: an override time for periodic work, a backoff
         * delay, a periodic schedule, or a one-time schedule. The first matching branch returns,
         * so a backoff never applies while a periodic override is set. Every result is an absolute
         * time in the units of lastEnqueueTime.
         */
        @JvmStatic
        fun computeNextRunTime(
            isBackedOff: Boolean,
            attemptCount: Int,
            backoffPolicy: BackoffPolicy,
            backoffDelayMs: Long,
            lastEnqueueTime: Long,
            periodCount: Int,
            isPeriodic: Boolean,
            initialDelayMs: Long,
            flexDurationMs: Long,
            intervalDurationMs: Long,
            overrideTime: Long
        ): Long {
            // An override counts only for periodic work. For one-time work it is ignored and the
            // later branches decide. On the first period (periodCount 0) the override is returned
            // as is.
            if (overrideTime != Long.MAX_VALUE && isPeriodic) {
                if (periodCount != 0) {
                    // At least 15 minutes after the last enqueue.
                    val earliest = lastEnqueueTime + 900000L
                    // Example: lastEnqueueTime 1,000,000 and overrideTime 1,500,000 give earliest
                    // 1,900,000, which is returned instead of the override.
                    if (overrideTime < earliest) {
                        return earliest
                    }
                }
                return overrideTime
            }
            if (isBackedOff) {
                // LINEAR multiplies the delay by the attempt count. Otherwise scalb gives delay
                // times 2^(attemptCount - 1). With 30,000 ms at attempt 3, linear gives 90,000 and
                // exponential gives 120,000. The exponential value is computed as a Float and then
                // converted to Long.
                val delay = if (backoffPolicy == BackoffPolicy.LINEAR) {
                    backoffDelayMs * attemptCount
                } else {
                    Math.scalb(backoffDelayMs.toFloat(), attemptCount - 1).toLong()
                }
                // Backoff is capped at 5 hours.
                return lastEnqueueTime + (if (delay > 18000000L) 18000000L else delay)
            }
            // The first period starts initialDelayMs after the last enqueue. Later periods start
            // one full interval after it.
            if (isPeriodic) {
                val start = if (periodCount == 0) {
                    lastEnqueueTime + initialDelayMs
                } else {
                    lastEnqueueTime + intervalDurationMs
                }
                // On the first period only, a flex window that differs from the interval moves the
                // run to interval minus flex after start. Example: lastEnqueueTime 0, initial
                // delay 0, interval 3,600,000 and flex 900,000 give 2,700,000. Later periods
                // ignore flex.
                if (flexDurationMs != intervalDurationMs && periodCount == 0) {
                    return intervalDurationMs - flexDurationMs + start
                }
                return start
            }
            // For one-time work, a lastEnqueueTime of -1 yields Long.MAX_VALUE, the largest
            // possible time. Otherwise the run comes initialDelayMs after the enqueue.
            if (lastEnqueueTime == -1L) {
                return Long.MAX_VALUE
            }
            return lastEnqueueTime + initialDelayMs
        }

        /**
         * Copies in 8192-byte chunks until read returns a negative count. A read of zero bytes
         * writes nothing and loops again. Neither stream is closed or flushed here, so both stay
         * with the caller.
         */
        @JvmStatic
        fun copyStream(input: InputStream, output: OutputStream) {
            val buffer = ByteArray(8192)
            var bytesCopied = input.read(buffer)
            while (bytesCopied >= 0) {
                output.write(buffer, 0, bytesCopied)
                bytesCopied = input.read(buffer)
            }
        }

        /**
         * Creates a new Registry and fills it with the objects built below, each keyed by a source
         * class and often a target class, then returns it. The choices depend on the API level, on
         * whether Build.FINGERPRINT equals "robolectric", and on whether the glide context
         * registry already has c_2 as a key. The modules list must be empty, or the method throws
         * before returning.
         */
        @JvmStatic
        fun registerComponents(glide: Glide, modules: ArrayList<*>): Registry {
            val bitmapPool = glide.b
            val arrayPool = glide.q
            val glideContext = glide.i
            val context = glideContext.applicationContext
            val registry = glideContext.h

            val id = Registry().apply {
                // DefaultHeaderParser is always added inside a block synchronized on g. On API 27
                // (O_MR1) and later, ExifHeaderParser is then passed to k after it.
                synchronized(g) { g.parsers.add(DefaultHeaderParser()) }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    k(ExifHeaderParser())
                }
            }
            val byteArrayClass = ByteArray::class.java
            val resources: Resources = context.resources

            val glideId = id.f()

            val glideBitmap = GifBufferDecoder(context, glideId, bitmapPool, arrayPool)
            // parcelFileBitmap is reused further down for the ParcelFileDescriptor-to-Bitmap entry
            // and for its BitmapDrawable wrapper, so both share one decoder.
            val parcelFileBitmap = VideoFrameDecoder(bitmapPool, ComponentVariant(9))
            // This one Downsampler feeds every fallback decoder built from intgers1, including the
            // ParcelFileDescriptor one added outside Robolectric.
            val intgers1 = Downsampler(id.f(), resources.displayMetrics, bitmapPool, arrayPool)
            val byteBuffer: ResourceDecoder
            val inputStream: ResourceDecoder
            // Both stream kinds use ImageDecoderBitmapDecoder only on API 28 (P) and later, and
            // only when registeredTypes has c_2 as a key. Otherwise both go through the shared
            // Downsampler. The chosen pair is also wrapped for BitmapDrawable further down, so
            // this one choice governs both targets.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                (registry.registeredTypes as Map<*, *>).containsKey(com.bumptech.glide.c_2::class.java)
            ) {
                inputStream = ImageDecoderBitmapDecoder(1)
                byteBuffer = ImageDecoderBitmapDecoder(0)
            } else {
                byteBuffer = SourceBitmapDecoder(intgers1, 0)
                inputStream = WrappingBitmapDecoder(intgers1, arrayPool, 2)
            }

            // The "Animation" entries for Drawable are registered only on API 28 and later. The
            // AnimatedGif entries further down have no version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                id.d("Animation", InputStream::class.java, Drawable::class.java, AnimatedDrawableDecoder(AnimatedImageDecoder(glideId, arrayPool), 1))
                id.d("Animation", ByteBuffer::class.java, Drawable::class.java, AnimatedDrawableDecoder(AnimatedImageDecoder(glideId, arrayPool), 0))
            }

            val resourceDrawableDecoder = ResourceDrawableDecoder(context)
            val bitmapDrawableDecoder = BitmapEncoder(arrayPool)
            val compressionFormatDecoder = androidx.appcompat.app.m_2(7, 0.toByte())
            val drawableBytesTranscoder = BytesTranscoder(1)

            val contentResolver = context.contentResolver
            id.b(ByteBuffer::class.java, BasicFactory(5))
            id.b(InputStream::class.java, MultiComponent(arrayPool, 26))
            id.d("Bitmap", ByteBuffer::class.java, Bitmap::class.java, byteBuffer)
            id.d("Bitmap", InputStream::class.java, Bitmap::class.java, inputStream)
            // Skipped when Build.FINGERPRINT equals "robolectric", as is the h_2(1) call further
            // down. On every other build both are registered.
            if ("robolectric" != Build.FINGERPRINT) {
                id.d("Bitmap", ParcelFileDescriptor::class.java, Bitmap::class.java, SourceBitmapDecoder(intgers1, 1))
            }
            id.d("Bitmap", AssetFileDescriptor::class.java, Bitmap::class.java, VideoFrameDecoder(bitmapPool, ComponentVariant(6)))
            id.d("Bitmap", ParcelFileDescriptor::class.java, Bitmap::class.java, parcelFileBitmap)
            id.a(Bitmap::class.java, Bitmap::class.java, BasicFactory.UNIT)
            id.d("Bitmap", Bitmap::class.java, Bitmap::class.java, PassthroughDecoder(0))
            id.c(Bitmap::class.java, bitmapDrawableDecoder)

            // Each BitmapDrawable entry wraps, together with resources, the same decoder used for
            // the matching Bitmap entry.
            id.d("BitmapDrawable", ByteBuffer::class.java, BitmapDrawable::class.java, WrappingBitmapDecoder(resources, byteBuffer))
            id.d("BitmapDrawable", InputStream::class.java, BitmapDrawable::class.java, WrappingBitmapDecoder(resources, inputStream))
            id.d("BitmapDrawable", ParcelFileDescriptor::class.java, BitmapDrawable::class.java, WrappingBitmapDecoder(resources, parcelFileBitmap))
            id.c(BitmapDrawable::class.java, DrawableEncoder(28, bitmapPool, bitmapDrawableDecoder, false))

            // glideBitmap serves ByteBuffer GIF input directly and is also handed to
            // GifStreamDecoder for InputStream input, so both paths share one GifBufferDecoder.
            id.d("Animation", InputStream::class.java, AnimatedGif::class.java, GifStreamDecoder(glideId, glideBitmap, arrayPool))
            id.d("Animation", ByteBuffer::class.java, AnimatedGif::class.java, glideBitmap)

            id.c(AnimatedGif::class.java, ComponentVariant(23))
            id.a(FrameDecoder::class.java, FrameDecoder::class.java, BasicFactory.UNIT)
            id.d("Bitmap", FrameDecoder::class.java, Bitmap::class.java, SourceBitmapDecoder(bitmapPool, 2))
            id.d("legacy_append", Uri::class.java, Drawable::class.java, resourceDrawableDecoder)
            id.d("legacy_append", Uri::class.java, Bitmap::class.java, WrappingBitmapDecoder(resourceDrawableDecoder, bitmapPool, 1))

            id.i(com.bumptech.glide.load.data.h_2(2))
            id.a(File::class.java, ByteBuffer::class.java, BasicFactory(6))
            id.a(File::class.java, InputStream::class.java, FileLoaderFactory(BasicFactory(9)))
            id.d("legacy_append", File::class.java, File::class.java, PassthroughDecoder(2))
            id.a(File::class.java, ParcelFileDescriptor::class.java, FileLoaderFactory(BasicFactory(8)))
            id.a(File::class.java, File::class.java, BasicFactory.UNIT)
            id.i(com.bumptech.glide.load.data.m_2(arrayPool))

            if ("robolectric" != Build.FINGERPRINT) {
                id.i(com.bumptech.glide.load.data.h_2(1))
            }

            val resourceLoaderFactory = ContextLoaderFactory(context, 3)
            val assetFileDescriptorLoaderFactory = ContextLoaderFactory(context, 1)
            val drawableLoaderFactory = ContextLoaderFactory(context, 2)
            // Each Int registration is made twice, once for the primitive int class and once for
            // java.lang.Integer. The two are distinct Class objects, and a model in either form
            // has to match.
            id.a(Int::class.javaPrimitiveType!!, InputStream::class.java, resourceLoaderFactory)
            id.a(Int::class.javaObjectType, InputStream::class.java, resourceLoaderFactory)
            id.a(Int::class.javaPrimitiveType!!, AssetFileDescriptor::class.java, assetFileDescriptorLoaderFactory)
            id.a(Int::class.javaObjectType, AssetFileDescriptor::class.java, assetFileDescriptorLoaderFactory)
            id.a(Int::class.javaPrimitiveType!!, Drawable::class.java, drawableLoaderFactory)
            id.a(Int::class.javaObjectType, Drawable::class.java, drawableLoaderFactory)
            id.a(Uri::class.java, InputStream::class.java, ContextLoaderFactory(context, 6))
            id.a(Uri::class.java, AssetFileDescriptor::class.java, ContextLoaderFactory(context, 5))
            val resourceUriLoaderFactory = ResourceBackedFactory(resources, 2)
            val assetUriLoaderFactory = ResourceBackedFactory(resources, 0)
            val resourceStreamFactory = ResourceBackedFactory(resources, 1)

            id.a(Int::class.javaObjectType, Uri::class.java, resourceUriLoaderFactory)
            id.a(Int::class.javaPrimitiveType!!, Uri::class.java, resourceUriLoaderFactory)
            id.a(Int::class.javaObjectType, AssetFileDescriptor::class.java, assetUriLoaderFactory)
            id.a(Int::class.javaPrimitiveType!!, AssetFileDescriptor::class.java, assetUriLoaderFactory)
            id.a(Int::class.javaObjectType, InputStream::class.java, resourceStreamFactory)
            id.a(Int::class.javaPrimitiveType!!, InputStream::class.java, resourceStreamFactory)
            // Uri to InputStream gets factories from many calls in this method:
            // ContextLoaderFactory, MultiComponent, AssetLoaderFactory, MediaStoreLoaderFactory,
            // UriLoaderFactory and BasicFactory. String to InputStream also gets two.
            id.a(String::class.java, InputStream::class.java, MultiComponent(24))
            id.a(Uri::class.java, InputStream::class.java, MultiComponent(24))
            id.a(String::class.java, InputStream::class.java, BasicFactory(13))
            id.a(String::class.java, ParcelFileDescriptor::class.java, BasicFactory(12))
            id.a(String::class.java, AssetFileDescriptor::class.java, BasicFactory(11))
            id.a(Uri::class.java, InputStream::class.java, AssetLoaderFactory(context.assets, 1))
            id.a(Uri::class.java, AssetFileDescriptor::class.java, AssetLoaderFactory(context.assets, 0))
            id.a(Uri::class.java, InputStream::class.java, ContextLoaderFactory(context, 7))
            id.a(Uri::class.java, InputStream::class.java, ContextLoaderFactory(context, 8))

            // The MediaStore factories for InputStream and ParcelFileDescriptor are added only on
            // API 29 (Q) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                id.a(Uri::class.java, InputStream::class.java, MediaStoreLoaderFactory(context, InputStream::class.java))
                id.a(Uri::class.java, ParcelFileDescriptor::class.java, MediaStoreLoaderFactory(context, ParcelFileDescriptor::class.java))
            }
            val contentUriLoaderFactory = UriLoaderFactory(contentResolver, 2)

            id.a(Uri::class.java, InputStream::class.java, contentUriLoaderFactory)
            id.a(Uri::class.java, ParcelFileDescriptor::class.java, UriLoaderFactory(contentResolver, 1))
            id.a(Uri::class.java, AssetFileDescriptor::class.java, UriLoaderFactory(contentResolver, 0))
            id.a(Uri::class.java, InputStream::class.java, BasicFactory(14))
            id.a(URL::class.java, InputStream::class.java, UrlStreamFactory(28))
            id.a(Uri::class.java, File::class.java, ContextLoaderFactory(context, 4))
            id.a(UrlModel::class.java, InputStream::class.java, HttpLoaderFactory(0))
            id.a(byteArrayClass, ByteBuffer::class.java, BasicFactory(2))
            id.a(byteArrayClass, InputStream::class.java, BasicFactory(4))
            id.a(Uri::class.java, Uri::class.java, BasicFactory.UNIT)
            id.a(Drawable::class.java, Drawable::class.java, BasicFactory.UNIT)
            id.d("legacy_append", Drawable::class.java, Drawable::class.java, PassthroughDecoder(1))

            // compressionFormatDecoder is shared by the Bitmap-to-bytes entry and by the
            // CompositeTranscoder for Drawable. drawableBytesTranscoder is shared by that
            // composite and by the AnimatedGif-to-bytes entry.
            id.j(Bitmap::class.java, BitmapDrawable::class.java, ResourceBackedFactory(resources, 3))
            id.j(Bitmap::class.java, byteArrayClass, compressionFormatDecoder)
            id.j(Drawable::class.java, byteArrayClass, CompositeTranscoder(bitmapPool, compressionFormatDecoder, drawableBytesTranscoder, 20))
            id.j(AnimatedGif::class.java, byteArrayClass, drawableBytesTranscoder)

            // A separate VideoFrameDecoder feeds both the last ByteBuffer-to-Bitmap entry and its
            // BitmapDrawable wrapper.
            val byteBufferBitmapDecoder = VideoFrameDecoder(bitmapPool, ComponentVariant(7))
            id.d("legacy_append", ByteBuffer::class.java, Bitmap::class.java, byteBufferBitmapDecoder)
            id.d("legacy_append", ByteBuffer::class.java, BitmapDrawable::class.java, WrappingBitmapDecoder(resources, byteBufferBitmapDecoder))

            // Any supplied module fails the cast to a module type.
            val iterator = modules.iterator()
            if (iterator.hasNext()) {
                iterator.next()!!.javaClass
                throw ClassCastException()
            }

            return id
        }

        /**
         * Reports the given subtype name, which may be null, against the serializer's base class
         * through PolymorphicErrors.throwSubtypeNotRegistered.
         */
        @JvmStatic
        fun throwSubtypeNotFound(serializer: PolymorphicBaseSerializer, decoder: Decoder, value: String?) {
            decoder.serializersModule()
            PolymorphicErrors.throwSubtypeNotRegistered(serializer.baseClass, value)
        }

        /**
         * Names the value by the simple name of its runtime class. Anonymous and local classes
         * have no simple name, so the full KClass string is used for them instead.
         */
        @JvmStatic
        fun throwSubtypeNotFoundForValue(serializer: PolymorphicBaseSerializer, encoder: Encoder, value: Any) {
            encoder.serializersModule()
            serializer.baseClass.isInstance(value)
            val valueClass = value::class
            val simpleName = valueClass.simpleName
            PolymorphicErrors.throwSubtypeNotRegistered(serializer.baseClass, simpleName ?: valueClass.toString())
        }

        /**
         * Walks depth-first and adds each module before its included modules. The LinkedHashSet
         * keeps first-insertion order and drops duplicates, but a module already in the set is
         * still descended into. Example: A includes B and C, and B includes C; the set ends as A,
         * B, C, and C is visited twice.
         */
        @JvmStatic
        fun flattenInto(modules: List<*>, set: LinkedHashSet<ModuleDefinition>) {
            @Suppress("UNCHECKED_CAST")
            for (module in modules as List<ModuleDefinition>) {
                set.add(module)
                flattenInto(module.includedModules, set)
            }
        }

        /**
         * Throws IllegalArgumentException, with the receiver in the message, unless bitWidth is 1
         * and value is 1. A width-1 field with value 0, for example, is rejected.
         */
        @JvmStatic
        fun FlagField.requireBooleanFlagOne() {
            val bits = FlagHolderOne.bits
            require(bitWidth == 1 && value == 1) {
                "BooleanFlagDelegate can work only with boolean flags (bitWidth = 1 and value = 1), but $this was passed"
            }
        }

        /**
         * Finds android.text.EmojiConsistency by reflection and calls its static
         * getEmojiConsistencySet with a null receiver. A missing class or method, any thrown
         * error, a null result, or a result that is not a Set all end in the empty set. The failed
         * cast in the last case is caught as a Throwable.
         */
        @JvmStatic
        fun loadEmojiConsistencySet(): Set<*> {
            return try {
                val result = Class.forName("android.text.EmojiConsistency")
                    .getMethod("getEmojiConsistencySet")
                    .invoke(null) ?: return Collections.EMPTY_SET
                val set = result as Set<*>
                // Only sets made entirely of int arrays are accepted.
                for (item in set) {
                    if (item !is IntArray) {
                        return Collections.EMPTY_SET
                    }
                }
                set
            } catch (e: Throwable) {
                Collections.EMPTY_SET
            }
        }

        /**
         * Checks hasExtension first and returns null when it is false, so getExtension is called
         * only for an extension that is present.
         */
        @JvmStatic
        fun ExtendableMessage.getExtensionOrNull(extension: GeneratedExtension): Any? {
            return if (hasExtension(extension)) getExtension(extension) else null
        }

        /**
         * Returns null instead of throwing when index is not below the stored list size, and an
         * absent field counts as size 0. For a list of 2 elements, index 1 gives the converted
         * element and index 2 gives null. A negative index passes the size check, and the list
         * access then throws IndexOutOfBoundsException. Non-repeated extensions are rejected with
         * IllegalArgumentException.
         */
        @JvmStatic
        fun ExtendableMessage.getRepeatedExtension(extension: GeneratedExtension, index: Int): Any? {
            verifyExtensionContainingType(extension)
            val fieldSet = extensions
            val descriptor = extension.descriptor
            val fields = fieldSet.fields
            if (!descriptor.isRepeated) {
                throw IllegalArgumentException("getRepeatedField() can only be called on repeated fields.")
            }
            val current = fields.get(descriptor)
            if (index < (if (current == null) 0 else (current as List<*>).size)) {
                verifyExtensionContainingType(extension)
                if (!descriptor.isRepeated) {
                    throw IllegalArgumentException("getRepeatedField() can only be called on repeated fields.")
                }
                val repeated = fields.get(descriptor) ?: throw IndexOutOfBoundsException()
                // The stored element is passed through singularFromFieldSetType before it is
                // returned.
                return extension.singularFromFieldSetType((repeated as List<*>)[index])
            }
            return null
        }

        /**
         * Wraps the type in an invariant projection, like a plain type argument with no in or out.
         */
        @JvmStatic
        fun type(type: KType): KTypeProjection = KTypeProjection(KVariance.INVARIANT, type)

        // The flag list is built and then discarded.
        @JvmStatic
        fun loadMemberKinds(owner: kotlin.jvm.internal.n_2) {
            val memberKindField = Flags.MEMBER_KIND
            MemberKind.entries.map { it.flag }
        }

        // The flag list is built and then discarded.
        @JvmStatic
        fun loadModalities(owner: kotlin.jvm.internal.n_2) {
            val modalityField = Flags.MODALITY
            Modality.entries.map { it.flag }
        }

        /**
         * Makes the same bitWidth and value check as requireBooleanFlagOne, reading
         * FlagHolderTwo.bits instead.
         */
        @JvmStatic
        fun FlagField.requireBooleanFlagTwo() {
            val bits = FlagHolderTwo.bits
            require(bitWidth == 1 && value == 1) {
                "BooleanFlagDelegate can work only with boolean flags (bitWidth = 1 and value = 1), but $this was passed"
            }
        }

        /**
         * Starts the buffer at available() bytes or 8192, whichever is larger. available() is only
         * an estimate, and the buffer grows as copyStream writes past it. Reads the receiver to
         * its end but does not close it.
         */
        @JvmStatic
        fun InputStream.readBytes(): ByteArray {
            val outputStream = ByteArrayOutputStream(Math.max(8192, available()))
            copyStream(this, outputStream)
            return outputStream.toByteArray()
        }

        /**
         * Returns the immutable one-element set from Collections.singleton. A null element is
         * allowed and gives a set that holds null.
         */
        @JvmStatic
        fun singletonForNull(element: Any?): Set<Any?> {
            return Collections.singleton(element)
        }

        /**
         * Makes the same bitWidth and value check as requireBooleanFlagOne, reading
         * FlagHolderThree.bits instead.
         */
        @JvmStatic
        fun FlagField.requireBooleanFlagThree() {
            val bits = FlagHolderThree.bits
            require(bitWidth == 1 && value == 1) {
                "BooleanFlagDelegate can work only with boolean flags (bitWidth = 1 and value = 1), but $this was passed"
            }
        }
    }
}
