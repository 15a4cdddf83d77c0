package app.util2

/**
 * Outcome of an operation: a Success with its value or a FailureResult with the error details.
 */
sealed class Result
