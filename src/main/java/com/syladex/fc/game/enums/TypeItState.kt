/*
 * States of a type-it answer: waiting, given up, or answered wrongly.
 */
package com.syladex.fc.game.enums

enum class TypeItState {
    waited,
    surrender,
    wrong_answer
}
