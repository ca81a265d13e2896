/*
 * Formats durations as short display strings, choosing a seconds, minutes or hours form by their
 * size.
 */
package ly.img.android.pesdk.utils

import java.util.Locale
import java.util.concurrent.TimeUnit

object TimeFormatter {
    /** A duration for display: 500 ms gives "0.5 s", 3 s "3 s", 90 s "1:30", 3725 s "1:02:05". */
    @JvmStatic
    fun format(value: Long, unit: TimeUnit): String {
        val millis = unit.toMillis(value)
        val seconds = millis / 1000
        return when {
            // Whole seconds under a minute print without decimals, so 2000 ms gives "2 s", while
            // 2500 ms falls through to the next case as "2.5 s".
            seconds < 60 && millis % 1000 == 0L -> "$seconds s"
            seconds < 60 -> String.format(Locale.getDefault(), "%.1f s", millis / 1000.0)
            seconds < 3600 -> String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60)
            else -> String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        }
    }
}
