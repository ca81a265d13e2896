package ly.img.android.pesdk.utils

/** Tracks the progress of several parts of one operation, one per progress type. */
class ProgressTracker {
    private val parts = HashMap<Int, Float>()

    /** Sets the part of [type] to inputTime / maxTime, within 0..1. */
    @Synchronized
    fun update(type: Int, inputTime: Long, maxTime: Long) {
        parts[type] = if (maxTime > 0) (inputTime.toFloat() / maxTime).coerceIn(0f, 1f) else 0f
    }

    /** The mean progress of all types updated since the last [reset], 0 if none. */
    @Synchronized
    fun getProgress(): Float = if (parts.isEmpty()) 0f else parts.values.average().toFloat()

    @Synchronized
    fun reset() {
        parts.clear()
    }
}
