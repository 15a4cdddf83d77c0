package app.core

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/*
Class: RetryClickHandler
Responsibility: suspend lambda called with the lock flag
caseIndex 0: reads the state through StoreCoordinator.readState and pairs it with the flag;
a failure while reading becomes a StoreFailure
other caseIndex: reads the data and wraps it in StoreData together with its hash code
Notes: with the flag unset fallbackCode is used, otherwise the code comes from the owner's DelayProvider
*/
class RetryClickHandler(
    @JvmField val owner: StoreCoordinator,
    @JvmField val fallbackCode: Int,
    @JvmField val caseIndex: Int
) : suspend (Boolean) -> Any {

    override suspend fun invoke(cacheFirst: Boolean): Any {
        return when (caseIndex) {
            // Only index 0 takes the state path; every other value, negative ones included, reads
            // data instead.
            0 -> evaluateSafely(cacheFirst)
            else -> retryFetch(cacheFirst)
        }
    }

    private suspend fun evaluateSafely(cacheFirst: Boolean): Any {
        val state = try {
            // readState either returns the state at once or suspends and resumes the continuation
            // later. The cast sits inside the try, so a result of the wrong type also becomes a
            // StoreFailure.
            suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                StoreCoordinator.readState(owner, cacheFirst, continuation)
            } as StoreState
        } catch (e: Throwable) {
            val code = if (!cacheFirst) {
                fallbackCode
            } else {
                (suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                    owner.delayProvider().fetchCode(continuation)
                } as Number).toInt()
            }
            StoreFailure(code, e)
        }
        return Pair(state, cacheFirst)
    }

    private suspend fun retryFetch(cacheFirst: Boolean): Any {
        val value = suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
            owner.readData(continuation)
        }
        val code = if (!cacheFirst) {
            fallbackCode
        } else {
            (suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                owner.delayProvider().fetchCode(continuation)
            } as Number).toInt()
        }
        // A null value is stored with hash 0, so null and any value whose hash is 0 look the same
        // here.
        return StoreData(value, value?.hashCode() ?: 0, code)
    }
}
