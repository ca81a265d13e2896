package ly.img.android.pesdk.utils

import java.util.concurrent.TimeUnit

object TimeUnitConverter {
    /** Converts [value] from [from] to [to]; a conversion to a coarser unit truncates. */
    @JvmStatic
    fun to(value: Long, from: TimeUnit, to: TimeUnit): Long = to.convert(value, from)
}
