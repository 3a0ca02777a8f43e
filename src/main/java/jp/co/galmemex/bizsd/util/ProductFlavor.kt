package jp.co.galmemex.bizsd.util

object ProductFlavor {
    enum class Type {
        Unknown,

        SD,

        HT,
    }

    /**
     * Fixed at HT, so isSD is always false and isHT always true.
     */
    @JvmStatic
    val type = Type.HT
    @JvmStatic
    val isSD: Boolean = type == Type.SD
    @JvmStatic
    val isHT: Boolean = type == Type.HT
}
