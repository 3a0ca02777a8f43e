/*
 * Reports the active product flavor; getType returns HT, so isHT is true and isSD false.
 */
package jp.co.galmemex.bizsd.util

object ProductFlavor {
    enum class Type {
        Unknown,

        SD,

        HT,
    }

    @JvmStatic
    fun getType() = Type.HT
    @JvmStatic
    fun isSD(): Boolean = getType() == Type.SD
    @JvmStatic
    fun isHT(): Boolean = getType() == Type.HT
}
