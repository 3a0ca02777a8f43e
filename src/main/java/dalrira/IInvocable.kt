package dalrira

/**
 * A Kotlin object that native code calls back with one parameter.
 */
interface IInvocable {
    fun invoke(param: Any?): Any?
}
