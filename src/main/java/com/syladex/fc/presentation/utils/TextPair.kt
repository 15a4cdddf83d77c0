/*
 * Holds up to three strings keyed FIRST, SECOND and CUSTOM, plus a cursor naming the current one.
 * getString returns the cursor's entry. With no cursor, it picks FIRST, then SECOND, if that entry
 * passes isNotEmptyString, and moves the cursor there. getNext toggles the cursor between FIRST
 * and SECOND and moves from CUSTOM to FIRST. It returns null and leaves the cursor in place when
 * the target fails isNotEmptyString.
 */
package com.syladex.fc.presentation.utils

import app.util2.isNotEmptyString

class TextPair {
    enum class Index {
        FIRST,
        SECOND,
        CUSTOM
    }

    private var _currentIndex: Index? = null
    val _text: MutableMap<Index, String> = mutableMapOf()

    /**
     * add and set behave the same: both overwrite any existing entry for the key.
     */
    fun add(indexType: Index, word: String) {
        _text[indexType] = word
    }

    fun get(indexType: Index) = _text[indexType]

    fun set(indexType: Index, word: String) {
        _text[indexType] = word
    }

    fun isEmpty(): Boolean = _text.isEmpty()
    /**
     * Keys with no entry are ignored, so the cursor only ever names a stored key.
     */
    fun enable(index: Index) {
        if (_text.containsKey(index)) _currentIndex = index
    }

    fun getString(): String? {
        if (!isEmpty()) {
            // Once a cursor is set, its entry is returned as stored, without the isNotEmptyString
            // check.
            _currentIndex?.let {
                return get(it)
            }

            Index.FIRST.let {
                get(it)?.let {str ->
                    if (str.isNotEmptyString()) {
                        _currentIndex = Index.FIRST
                        return str
                    }
                }
            }
            Index.SECOND.let {
                get(it)?.let {str ->
                    if (str.isNotEmptyString()) {
                        _currentIndex = Index.SECOND
                        return str
                    }
                }
            }
        }
        return null
    }

    /**
     * Example: with FIRST="a" and SECOND="b", getString gives "a", then getNext gives "b", then
     * "a" again. With no cursor yet, getNext gives null.
     */
    fun getNext(): String? {
        _currentIndex?.let {
            when (it) {
                Index.FIRST -> {
                    Index.SECOND.let {
                        val str = get(it)
                        if (str.isNotEmptyString()) {
                            _currentIndex = Index.SECOND
                            return str
                        }
                    }
                }

                // CUSTOM always moves to FIRST, never to SECOND.
                Index.SECOND, Index.CUSTOM -> {
                    Index.FIRST.let {
                        val str = get(it)
                        if (str.isNotEmptyString()) {
                            _currentIndex = Index.FIRST
                            return str
                        }
                    }
                }
            }
        }

        return null
    }
}
