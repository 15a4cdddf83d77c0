/*
 * Direction of a page-view move, with NOT_DEFINED when no direction is set.
 */
package com.syladex.fc.game.enums

enum class PageViewMoveDirection {
    NOT_DEFINED,
    NEXT,
    PREV
}
