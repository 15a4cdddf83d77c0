package util

/**
 * An inline image of the localizer's HTML strings: its drawable and, when set, its size in pixels.
 */
class LanguagePair(var resourceId: Int = 0) {
    var dpSize: Int = 0
}
