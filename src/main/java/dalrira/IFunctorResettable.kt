package dalrira

/**
 * An object holding native functors. resetFunctor() releases them.
 */
interface IFunctorResettable {
    fun resetFunctor()

    companion object {
        /**
         * Releases the functors of target when it holds any; anything else is left alone.
         */
        @JvmStatic
        fun resetFunctor(target: Any?) {
            (target as? IFunctorResettable)?.resetFunctor()
        }
    }
}

fun resetFunctor(target: Any?) = IFunctorResettable.resetFunctor(target)

@JvmName("resetFunctorOfReceiver")
fun Any?.resetFunctor() = IFunctorResettable.resetFunctor(this)
