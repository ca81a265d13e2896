package ly.img.android.pesdk.utils

/**
 * This value kept within [min]..[max]; the lower bound wins when the bounds cross.
 */
fun Long.clamp(min: Long, max: Long): Long = Math.max(min, Math.min(max, this))

/**
 * The remainder of the floored division, with the sign of [divisor]: -1.floorMod(3) is 2.
 */
fun Int.floorMod(divisor: Int): Int = Math.floorMod(this, divisor)

/**
 * This value rounded down to a multiple of [step]: 1999.alignFloorTo(1000) is 1000.
 */
fun Long.alignFloorTo(step: Long): Long = Math.floorDiv(this, step) * step
