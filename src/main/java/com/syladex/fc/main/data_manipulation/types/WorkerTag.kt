/*
 * Gives a worker tag string its own type; as an inline class it is usually held as the bare
 * String.
 */
package com.syladex.fc.main.data_manipulation.types

@JvmInline
value class WorkerTag(val tag: String) {
}
