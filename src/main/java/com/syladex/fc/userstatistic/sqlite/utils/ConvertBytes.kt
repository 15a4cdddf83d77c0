/*
 * Decodes Java-serialized bytes into caller-supplied maps whose values are Int, Long, or lists of
 * Int. Each public method clears the target map. It then either copies a cached earlier result
 * whose bytes match by length and content hash, or reads one object through a stream that rejects
 * classes outside a small allowlist. The cached results sit in companion fields shared by every
 * caller.
 */
package com.syladex.fc.userstatistic.sqlite.utils

import app.util2.Logger
import com.syladex.fc.userstatistic.sqlite.data.MapIntDataType
import com.syladex.fc.userstatistic.sqlite.data.MapLongDataType
import com.syladex.fc.userstatistic.sqlite.data.StatusDataType
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass

class ConvertBytes {
    companion object {
        // Last deserialized result, reused when the same bytes come in again
        private var _mapIntDataType: MapIntDataType? = null
        private var _mapLongDataType: MapLongDataType? = null
        private var _statusDataType: StatusDataType? = null

        /**
         * Number is listed because resolving Integer or Long also resolves the descriptor of their
         * superclass.
         */
        private val allowedLangClasses = setOf(
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Number",
            "java.lang.String"
        )

        /**
         * Strips array brackets and the object-type wrapper before matching. "[I" gives "I", a
         * one-letter element, so primitive arrays pass, while "[Ljava.lang.String;" gives
         * "java.lang.String".
         */
        private fun isAllowedClass(name: String): Boolean {
            val isArray = name.startsWith("[")
            val element = name.trimStart('[').removePrefix("L").removeSuffix(";")
            // Any class under java.util or kotlin.collections passes, so map and list
            // implementations from either package can be read.
            return (isArray && element.length == 1) ||
                element in allowedLangClasses ||
                element.startsWith("java.util.") ||
                element.startsWith("kotlin.collections.")
        }

        private fun openObjectStream(input: InputStream): ObjectInputStream = object : ObjectInputStream(input) {
            override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                // The exception propagates out of readObject to the caller's catch, so a rejected
                // stream is logged rather than thrown.
                if (!isAllowedClass(desc.name)) throw InvalidClassException(desc.name, "Unsupported class")
                return super.resolveClass(desc)
            }
        }

        /**
         * A null map means there is nothing to fill, and empty bytes leave the given map cleared
         * with no decode attempted.
         */
        fun convertBytesToMapInt(bytes: ByteArray, map: MutableMap<Int, Int>?) {
            map?.clear()
            if (map == null) return

            if (bytes.isNotEmpty()) {
                // Entries are copied out of the cached map, so later edits to the caller's map do
                // not change the cache.
                if (_mapIntDataType != null && _mapIntDataType!!.isEqual(bytes)) {
                    map.putAll(_mapIntDataType!!.map)
                } else {
                    // The cast checks only that the object is a Map; key and value types are not
                    // verified at runtime, so wrong element types surface later where entries are
                    // read.
                    try {
                        ByteArrayInputStream(bytes).use { bis ->
                            openObjectStream(bis).use { ois ->
                                @Suppress("UNCHECKED_CAST")
                                val newMap = ois.readObject() as Map<Int, Int>

                                // Entries are copied only after the whole object has been read and
                                // cast, so any failure leaves the map empty.
                                map.putAll(newMap)
                                if (newMap.isEmpty())
                                    _mapIntDataType = MapIntDataType(bytes, newMap)
                            }
                        }
                    } catch (e: Exception) {
                        Logger.logError("convertBytesToMapInt", e)
                    }
                }
            }
        }

        /**
         * Same steps as convertBytesToMapInt, with Long values and its own cache field.
         */
        fun convertBytesToMapLong(bytes: ByteArray, map: MutableMap<Int, Long>?) {
            map?.clear()
            if (map == null) return

            if (bytes.isNotEmpty()) {
                if (_mapLongDataType != null && _mapLongDataType!!.isEqual(bytes)) {
                    map.putAll(_mapLongDataType!!.map)
                } else {
                    try {
                        ByteArrayInputStream(bytes).use { bis ->
                            openObjectStream(bis).use { ois ->
                                @Suppress("UNCHECKED_CAST")
                                val newMap = ois.readObject() as Map<Int, Long>

                                map.putAll(newMap)
                                if (newMap.isEmpty())
                                    _mapLongDataType = MapLongDataType(bytes, newMap)
                            }
                        }
                    } catch (e: Exception) {
                        Logger.logError("convertBytesToMapLong", e)
                    }
                }
            }
        }

        /**
         * Same steps again, with list values and the status cache field.
         */
        fun convertBytesToStatusMap(bytes: ByteArray, statusMap: MutableMap<Int, List<Int>>?) {
            statusMap?.clear()
            if (statusMap == null) return

            if (bytes.isNotEmpty()) {
                if (_statusDataType != null && _statusDataType!!.isEqual(bytes)) {
                    statusMap.putAll(_statusDataType!!.map)
                } else {
                    try {
                        ByteArrayInputStream(bytes).use { bis ->
                            openObjectStream(bis).use { ois ->
                                @Suppress("UNCHECKED_CAST")
                                val map = ois.readObject() as Map<Int, List<Int>>

                                statusMap.putAll(map)
                                if (map.isEmpty())
                                    _statusDataType = StatusDataType(bytes, map)
                            }
                        }
                    } catch (e: Exception) {
                        // The caller gets no signal of failure beyond an empty map.
                        Logger.logError("convertBytesToStatusMap", e)
                    }
                }
            }
        }
    }
}
