package dalrira.util

/**
 * A reference through which a call hands back a second result.
 */
class RRef<T>(var value: T? = null)
