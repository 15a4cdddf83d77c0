/*
 * The Result case for a finished operation; its value may be null.
 */
package app.util2

data class Success(val value: Any?) : Result()
