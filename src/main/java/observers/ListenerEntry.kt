package observers

/**
 * A registered listener and the tag its owner registered it under.
 */
class ListenerEntry(val listener: Any, val tag: String)
