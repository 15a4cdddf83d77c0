/*
 * Holds up to three strings keyed by Index and tracks which one is current. Callers read the
 * current text with getString, which picks a starting entry on first use, and then flip between
 * FIRST and SECOND with getNext.
 */
package com.syladex.fc.editing.auxiliary

import U2.b_2

class TextPair {
    enum class Index {
        FIRST, SECOND, CUSTOM
    }

    /**
     * Insertion-ordered, and add or set overwrite an existing key, so each Index holds at most one
     * string.
     */
    val _text: MutableMap<Index, String>
    private var _currentIndex: Index?

    constructor() {
        _text = LinkedHashMap()
        _currentIndex = null
    }

    fun add(indexType: Index, word: String) {
        _text[indexType] = word
    }

    /**
     * Does nothing for an Index with no stored text, so enable never points the current index at a
     * missing entry.
     */
    fun enable(index: Index) {
        if (_text.containsKey(index)) {
            _currentIndex = index
        }
    }

    operator fun get(indexType: Index): String? = _text[indexType]

    fun getString(): String? {
        return if (isEmpty) {
            null
        } else {
            // On first use, FIRST is chosen if it passes the b_2.a.m0 check, else SECOND. CUSTOM
            // is never picked here, so a pair holding only CUSTOM yields null.
            if (_currentIndex == null) {
                var text: String? = get(Index.FIRST)
                if (text != null && b_2.a.m0(text)) {
                    _currentIndex = Index.FIRST
                    return text
                }
                text = get(Index.SECOND)
                if (text != null && b_2.a.m0(text)) {
                    _currentIndex = Index.SECOND
                    return text
                }
            } else {
                return get(_currentIndex!!)
            }
            null
        }
    }

    // Switches between the first and the second text
    fun getNext(): String? {
        // With no current index, nothing flips and null is returned. When the other text fails the
        // check, the current index stays unchanged and null is returned.
        if (_currentIndex != null) {
            var text: String?
            when (_currentIndex) {
                Index.SECOND, Index.CUSTOM -> {
                    text = get(Index.FIRST)
                    if (b_2.a.m0(text)) {
                        _currentIndex = Index.FIRST
                        return text
                    }
                }

                Index.FIRST -> {
                    text = get(Index.SECOND)
                    if (b_2.a.m0(text)) {
                        _currentIndex = Index.SECOND
                        return text
                    }
                }

                null -> {}
            }
        }
        return null
    }

    val isEmpty: Boolean
        get() = _text.isEmpty()

    operator fun set(indexType: Index, word: String) = _text.set(indexType, word)
}
