package dalrira

/**
 * The native accessor runtime. prepare() runs once, after the engine's libraries are loaded.
 */
object JAccr {
    @JvmStatic external fun prepare()
}
