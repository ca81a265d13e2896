package font

import android.graphics.Paint

/**
 * How the lines of a laid-out text wear their font when they are drawn.
 */
fun interface FontLayoutStrategy {
    /**
     * Sets the face of line [lineIndex] on [paint], before the line draws with it.
     */
    fun apply(paint: Paint, lineIndex: Int)
}
