package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Movie
import android.os.SystemClock
import java.io.BufferedInputStream
import java.io.InputStream

/**
 * A texture showing one frame of an animated GIF at a time.
 */
class GlGifTexture : GlImageTexture() {
    private var movie: Movie? = null
    private var frame: Bitmap? = null
    private var shownTime = -1

    var gifWidth = 0
        private set
    var gifHeight = 0
        private set

    /**
     * Reads the GIF from [input] and closes it.
     */
    fun parseGif(input: InputStream) {
        val decoded = input.use { Movie.decodeStream(BufferedInputStream(it)) }
        movie = decoded
        gifWidth = decoded?.width() ?: 0
        gifHeight = decoded?.height() ?: 0
        frame = if (gifWidth > 0 && gifHeight > 0) Bitmap.createBitmap(gifWidth, gifHeight, Bitmap.Config.ARGB_8888) else null
        shownTime = -1
    }

    /**
     * Shows the frame at [timeInMillis], looping; with [freeRunning] the GIF follows the clock
     * instead. Only a changed frame is uploaded; runs in the GL context.
     */
    fun advance(timeInMillis: Long, freeRunning: Boolean) {
        val movie = movie ?: return
        val frame = frame ?: return
        val duration = movie.duration()
        val time = if (freeRunning) SystemClock.uptimeMillis() else timeInMillis
        val frameTime = if (duration > 0) (time % duration).toInt() else 0
        if (frameTime == shownTime) return
        shownTime = frameTime
        movie.setTime(frameTime)
        frame.eraseColor(0)
        movie.draw(Canvas(frame), 0f, 0f)
        setBitmap(frame)
    }
}
