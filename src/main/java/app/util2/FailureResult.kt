/*
 * Result that holds error details. Equality and the hash code delegate to that error, which for
 * ErrorDetails and CodedError, having no equals override, means the same instance.
 */
package app.util2

class FailureResult(
    @JvmField val error: ErrorDetails,
) : Result() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FailureResult) return false

        if (error != other.error) return false

        return true
    }

    override fun hashCode(): Int = error.hashCode()

    override fun toString(): String = "Failure(error=$error)"
}
