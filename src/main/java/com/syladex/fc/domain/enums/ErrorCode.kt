package com.syladex.fc.domain.enums

/**
 * Translator results. code is the status a translation service answers with; codes the app sets
 * itself (no key, no connection, nothing found) are negative.
 */
enum class ErrorCode(@JvmField val code: Int) {
    OK(200),
    ERROR(-1),
    ERR_KEY_NOT_SET(-2),
    ERR_NO_INTERNET_CONNECTION(-3),
    ERR_CANNOT_FIND_TRANSLATION(-4),
    ERR_NOT_SUPPORTED(-5),
    ERR_KEY_INVALID(401),
    ERR_KEY_BLOCKED(402),
    ERR_DAILY_REQ_LIMIT_EXCEEDED(403),
    ERR_TEXT_TOO_LONG(413),
    ERR_LANG_NOT_SUPPORTED(501),
}
