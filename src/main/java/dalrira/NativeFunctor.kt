package dalrira

/**
 * A function of native code, handed to Kotlin by the engine. invoke calls it with its arguments in
 * order; dispose releases it, and no call may follow.
 */
class NativeFunctor(val handle: Long) {
    external fun invoke(args: Array<Any?>): Any?
    external fun dispose()
}
