package time

import kotlin.math.roundToLong

/** A time in seconds (as saved edits give it) in nanoseconds, rounded to the nearest one. */
fun secondsToNanos(seconds: Double): Long = (seconds * 1_000_000_000.0).roundToLong()
