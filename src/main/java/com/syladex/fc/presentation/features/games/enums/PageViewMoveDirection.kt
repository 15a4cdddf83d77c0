/*
 * The direction of a page move, with NOT_DEFINED used when none is set.
 */
package com.syladex.fc.presentation.features.games.enums

enum class PageViewMoveDirection {
    NOT_DEFINED, NEXT, PREV
}
