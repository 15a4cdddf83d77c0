/*
 * Lists the three states the Type It game uses for an answer.
 */
package com.syladex.fc.presentation.features.games.enums

enum class TypeItState {
    waited, surrender, wrong_answer
}
