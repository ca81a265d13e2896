package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.util.AttributeSet
import android.view.MotionEvent
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.math.ceil
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.abstracts.AbstractView

/**
 * A video trim bar. The track shows the visible time window (the whole video, or the source of
 * [selectedVideo]); the trimmed range lies between a start and an end handle, the rest is dimmed,
 * and a line marks the playback time. Dragging a handle moves that end, dragging inside the range
 * moves the whole range, dragging the line (or anywhere else) seeks. With limits checked, the
 * range keeps the minimal and maximal trim length of [TrimSettings]. All times are nanoseconds.
 *
 * Where the times are read and written is replaceable: by default the trim of [TrimSettings], or
 * of [selectedVideo] when one is set, and the playback time of [VideoState].
 */
open class TrimSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractView(context, attrs, defStyleAttr) {

    enum class DragThumb { START, END, SEEK, RANGE }

    /**
     * The drawing and control flags by theme attribute id (theme.ThemeKeys, trimui.ThemeKeys,
     * uitheme.ThemeKeys): read from the style, changeable in code before the next draw.
     */
    class ThemeReader {
        private val flags = HashMap<Int, Boolean>()

        operator fun get(key: Int): Boolean = flags[key] ?: false

        operator fun set(key: Int, value: Boolean) {
            flags[key] = value
        }

        fun putAll(vararg pairs: Pair<Int, Boolean>) {
            pairs.forEach { (key, value) -> flags[key] = value }
        }
    }

    val themeReader = ThemeReader()

    /** The composition clip being trimmed, null for the trim of the whole video. */
    var selectedVideo: VideoPart? = null
        set(value) {
            field = value
            framesGeneration++
            frames = emptyArray()
            postInvalidate()
        }

    private val trimSettings: TrimSettings by lazy { stateHandler[TrimSettings::class] }
    private val videoState: VideoState by lazy { stateHandler[VideoState::class] }
    private val loadState: LoadState by lazy { stateHandler[LoadState::class] }

    private var checkLimits = true
    private var controlsEnabled = true
    private var minVisibleTime: Long? = null
    private var maxVisibleTime: Long? = null

    private var getStartTime: () -> Long = { selectedVideo?.trimStart ?: trimSettings.clampedStartTime }
    private var setStartTime: (Long) -> Unit = { time ->
        val part = selectedVideo
        if (part != null) part.trimStart = time else trimSettings.setStartTimeWithinBounds(time)
    }
    private var getEndTime: () -> Long = { selectedVideo?.trimEnd ?: trimSettings.getEndTimeOrVideoLength() }
    private var setEndTime: (Long) -> Unit = { time ->
        val part = selectedVideo
        // TrimSettings' startTime setter is the one that stores the end (see there).
        if (part != null) part.trimEnd = time else trimSettings.startTime = time
    }
    private var getCurrentTime: () -> Long = {
        selectedVideo?.toLocalTime(videoState.playerTime, true) ?: videoState.playerTime
    }
    private var setCurrentTime: (Long) -> Long = { time ->
        time.coerceIn(minVisible, maxVisible).also { videoState.requestSeek(selectedVideo?.toGlobalTime(it) ?: it) }
    }
    private var setStartAndDurationTime: (Long, Long) -> Unit = { start, duration ->
        val part = selectedVideo
        if (part != null) {
            part.trimStart = start
            part.trimEnd = start + duration
        } else {
            trimSettings.setTrimRange(start, duration, TimeUnit.NANOSECONDS)
        }
    }
    private var onSeekDone: (DragThumb) -> Unit = {}

    private var dragThumb: DragThumb? = null
    /** Thumb time minus finger time at the press, so a grabbed thumb does not jump. */
    private var grabOffset = 0L

    @Volatile
    private var frames: Array<Bitmap?> = emptyArray()
    private var framesLoading = false
    /** Counts the clears of [frames], so a load started before one is dropped. */
    @Volatile
    private var framesGeneration = 0

    private val eventListener = StateHandler.StateListener { _, _ -> postInvalidate() }

    private val handleWidth = 12 * uiDensity
    private val touchRadius = 24 * uiDensity
    private val trackPaint = Paint().apply { color = 0xFF404040.toInt() }
    private val dimPaint = Paint().apply { color = 0x99000000.toInt() }
    private val rangePaint = Paint().apply {
        color = RANGE_COLOR
        style = Paint.Style.STROKE
        strokeWidth = 2 * uiDensity
    }
    private val handlePaint = Paint().apply { color = RANGE_COLOR }
    private val limitPaint = Paint().apply {
        color = 0xFFFFC000.toInt()
        strokeWidth = 1 * uiDensity
    }
    private val seekPaint = Paint().apply {
        color = 0xFFFFFFFF.toInt()
        strokeWidth = 2 * uiDensity
    }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFFFFF.toInt()
        textSize = 10 * uiDensity
        textAlign = Paint.Align.CENTER
    }
    private val rect = RectF()

    init {
        val styleable = R.styleable.TrimSlider
        val values = context.obtainStyledAttributes(attrs, styleable, defStyleAttr, 0)
        styleable.forEachIndexed { index, attr ->
            themeReader[attr] = values.getBoolean(index, attr != R.attr.imgly_spriteSlider)
        }
        values.recycle()
    }

    val startTimeInNanoseconds: Long
        get() = getStartTime()

    val endTimeInNanoseconds: Long
        get() = getEndTime()

    /** The length of one frame of the video shown. */
    val singleFrameDuration: Long
        get() = VideoSource.framesDurationInNano(1, videoSource()?.fetchFormatInfo()?.frameRate ?: DEFAULT_FRAME_RATE)

    private val minVisible: Long
        get() = minVisibleTime ?: 0L

    private val maxVisible: Long
        get() = maxVisibleTime ?: (selectedVideo?.sourceDuration ?: trimSettings.videoLength)

    private fun videoSource(): VideoSource? = selectedVideo?.videoSource ?: loadState.videoSource

    /** Whether the minimal and maximal trim length bound the dragged range. */
    fun setCheckLimits(value: Boolean) {
        checkLimits = value
        invalidate()
    }

    /** Turns the dragging off (a running drag ends) or on again. */
    fun setControlsEnabled(value: Boolean) {
        controlsEnabled = value
        if (!value) endDrag()
    }

    fun setMinVisibleTimeInNano(value: Long) {
        minVisibleTime = value
        postInvalidate()
    }

    fun setMaxVisibleTimeInNano(value: Long) {
        maxVisibleTime = value
        postInvalidate()
    }

    fun setGetStartTimeInNanoseconds(value: () -> Long) {
        getStartTime = value
    }

    fun setSetStartTimeInNanoseconds(value: (Long) -> Unit) {
        setStartTime = value
    }

    fun setGetEndTimeInNanoseconds(value: () -> Long) {
        getEndTime = value
    }

    fun setSetEndTimeInNanoseconds(value: (Long) -> Unit) {
        setEndTime = value
    }

    fun setGetCurrentTimeInNanoseconds(value: () -> Long) {
        getCurrentTime = value
    }

    /** [value] seeks to a time and gives the time it went to. */
    fun setSetCurrentTimeInNanoseconds(value: (Long) -> Long) {
        setCurrentTime = value
    }

    /** [value] moves the range to a start, keeping its duration. */
    fun setSetStartAndDuration(value: (Long, Long) -> Unit) {
        setStartAndDurationTime = value
    }

    /** [value] hears which thumb a finished drag moved. */
    fun setOnSeekDone(value: (DragThumb) -> Unit) {
        onSeekDone = value
    }

    /** Ends a running drag and shows the times and frames as they are now. */
    fun reset() {
        endDrag()
        framesGeneration++
        frames = emptyArray()
        postInvalidate()
    }

    /** The time as minutes and seconds, e.g. 65 s as "1:05". */
    open fun formatTime(timeInNanoseconds: Long): String {
        val seconds = TimeUnit.NANOSECONDS.toSeconds(abs(timeInNanoseconds))
        val sign = if (timeInNanoseconds < 0) "-" else ""
        return String.format(Locale.ROOT, "%s%d:%02d", sign, seconds / 60, seconds % 60)
    }

    private fun flag(key: Int) = themeReader[key]

    private val trackLeft: Float
        get() = paddingLeft + handleWidth

    private val trackRight: Float
        get() = width - paddingRight - handleWidth

    private fun timeToX(time: Long): Float {
        val duration = (maxVisible - minVisible).coerceAtLeast(1L)
        return trackLeft + (time - minVisible).toFloat() / duration * (trackRight - trackLeft)
    }

    private fun xToTime(x: Float): Long {
        val fraction = ((x - trackLeft) / (trackRight - trackLeft).coerceAtLeast(1f)).coerceIn(0f, 1f)
        return minVisible + (fraction * (maxVisible - minVisible)).toLong()
    }

    /** The start a drag asks for, kept before the end and, with limits, within the trim lengths. */
    private fun limitStart(time: Long): Long {
        val end = getEndTime()
        return if (checkLimits) {
            time.coerceIn(maxOf(minVisible, end - maximumLength()), maxOf(minVisible, end - trimSettings.minimalTrimLength))
        } else {
            time.coerceIn(minVisible, maxOf(minVisible, end))
        }
    }

    /** The end a drag asks for, kept after the start and, with limits, within the trim lengths. */
    private fun limitEnd(time: Long): Long {
        val start = getStartTime()
        return if (checkLimits) {
            time.coerceIn(minOf(maxVisible, start + trimSettings.minimalTrimLength), minOf(maxVisible, start + maximumLength()))
        } else {
            time.coerceIn(minOf(maxVisible, start), maxVisible)
        }
    }

    private fun maximumLength(): Long =
        if (selectedVideo == null) trimSettings.maximumTrimLength.takeIf { it > 0 } ?: (maxVisible - minVisible) else maxVisible - minVisible

    private fun pickThumb(x: Float): DragThumb? {
        val trimmable = flag(theme.ThemeKeys.showTrimThumbs) && flag(trimui.ThemeKeys.trimSliderEnabled)
        val startX = timeToX(getStartTime())
        val endX = timeToX(getEndTime())
        val toStart = abs(x - (startX - handleWidth / 2))
        val toEnd = abs(x - (endX + handleWidth / 2))
        val seekable = flag(theme.ThemeKeys.showSeekThumb)
        return when {
            trimmable && minOf(toStart, toEnd) <= touchRadius -> if (toStart < toEnd) DragThumb.START else DragThumb.END
            seekable && abs(x - timeToX(getCurrentTime())) <= touchRadius -> DragThumb.SEEK
            trimmable && x > startX && x < endX -> DragThumb.RANGE
            seekable -> DragThumb.SEEK
            else -> null
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!controlsEnabled || maxVisible <= minVisible) return false
        val time = xToTime(event.x)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val thumb = pickThumb(event.x) ?: return false
                dragThumb = thumb
                grabOffset = when (thumb) {
                    DragThumb.START, DragThumb.RANGE -> getStartTime() - time
                    DragThumb.END -> getEndTime() - time
                    DragThumb.SEEK -> 0L
                }
                parent?.requestDisallowInterceptTouchEvent(true)
                videoState.startSeek(true, thumb != DragThumb.SEEK)
                if (thumb == DragThumb.SEEK) drag(time)
            }
            MotionEvent.ACTION_MOVE -> drag(time)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> endDrag()
        }
        return true
    }

    private fun drag(fingerTime: Long) {
        val time = fingerTime + grabOffset
        when (dragThumb ?: return) {
            DragThumb.START -> limitStart(time).let {
                setStartTime(it)
                setCurrentTime(it)
            }
            DragThumb.END -> limitEnd(time).let {
                setEndTime(it)
                setCurrentTime(it)
            }
            DragThumb.RANGE -> {
                val duration = getEndTime() - getStartTime()
                val start = time.coerceIn(minVisible, maxOf(minVisible, maxVisible - duration))
                setStartAndDurationTime(start, duration)
                setCurrentTime(start)
            }
            DragThumb.SEEK -> setCurrentTime(time.coerceIn(getStartTime(), maxOf(getStartTime(), getEndTime())))
        }
        invalidate()
    }

    private fun endDrag() {
        val thumb = dragThumb ?: return
        dragThumb = null
        videoState.stopSeek()
        onSeekDone(thumb)
        invalidate()
    }

    override fun onAttachStateHandler(stateHandler: StateHandler) {
        super.onAttachStateHandler(stateHandler)
        stateHandler.addEventCallback(eventListener)
    }

    override fun onDetachStateHandler(stateHandler: StateHandler) {
        super.onDetachStateHandler(stateHandler)
        stateHandler.removeEventCallback(eventListener)
        endDrag()
    }

    /** Takes frames spread over the visible window, each as high as the track, off the main thread. */
    private fun loadFrames(count: Int, frameHeight: Int) {
        val source = videoSource() ?: return
        val from = minVisible
        val step = (maxVisible - minVisible) / count
        val generation = framesGeneration
        framesLoading = true
        thread(name = "TrimSliderFrames") {
            val loaded = arrayOfNulls<Bitmap>(count)
            source.withRetriever { retriever ->
                for (i in 0 until count) {
                    val frame = retriever.getFrameAtTime(TimeUnit.NANOSECONDS.toMicros(from + i * step + step / 2), MediaMetadataRetriever.OPTION_CLOSEST_SYNC) ?: continue
                    loaded[i] = Bitmap.createScaledBitmap(frame, frameHeight * frame.width / frame.height.coerceAtLeast(1), frameHeight, true)
                }
            }
            if (generation == framesGeneration) frames = loaded
            framesLoading = false
            postInvalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (maxVisible <= minVisible || trackRight <= trackLeft) return
        val top = paddingTop.toFloat()
        val bottom = (height - paddingBottom).toFloat()
        canvas.drawRect(trackLeft, top, trackRight, bottom, trackPaint)

        if (flag(theme.ThemeKeys.showFrames)) {
            val frameHeight = (bottom - top).toInt()
            if (frames.isEmpty() && !framesLoading && frameHeight > 0) {
                loadFrames(ceil((trackRight - trackLeft) / frameHeight).toInt().coerceAtLeast(1), frameHeight)
            }
            val frameWidth = (trackRight - trackLeft) / frames.size.coerceAtLeast(1)
            canvas.save()
            canvas.clipRect(trackLeft, top, trackRight, bottom)
            frames.forEachIndexed { i, frame -> frame?.let { canvas.drawBitmap(it, trackLeft + i * frameWidth, top, null) } }
            canvas.restore()
        }

        val start = getStartTime()
        val end = getEndTime()
        val startX = timeToX(start)
        val endX = timeToX(end)
        canvas.drawRect(trackLeft, top, startX, bottom, dimPaint)
        canvas.drawRect(endX, top, trackRight, bottom, dimPaint)

        val rangeColor = if (flag(uitheme.ThemeKeys.spriteSliderFlag)) SPRITE_COLOR else RANGE_COLOR
        rangePaint.color = rangeColor
        handlePaint.color = rangeColor
        rect.set(startX, top, endX, bottom)
        canvas.drawRect(rect, rangePaint)

        if (flag(theme.ThemeKeys.showLimits) && checkLimits) {
            listOf(start + trimSettings.minimalTrimLength, start + maximumLength()).forEach {
                if (it in minVisible..maxVisible) canvas.drawLine(timeToX(it), top, timeToX(it), bottom, limitPaint)
            }
        }
        if (flag(theme.ThemeKeys.showTrimThumbs)) {
            canvas.drawRect(startX - handleWidth, top, startX, bottom, handlePaint)
            canvas.drawRect(endX, top, endX + handleWidth, bottom, handlePaint)
        }
        if (flag(theme.ThemeKeys.showSeekThumb)) {
            val seekX = timeToX(getCurrentTime().coerceIn(minVisible, maxVisible))
            canvas.drawLine(seekX, top, seekX, bottom, seekPaint)
        }
        // While a handle is dragged its time shows above the middle of the range.
        when (dragThumb) {
            DragThumb.START -> canvas.drawText(formatTime(start), (startX + endX) / 2, top + labelPaint.textSize, labelPaint)
            DragThumb.END -> canvas.drawText(formatTime(end), (startX + endX) / 2, top + labelPaint.textSize, labelPaint)
            else -> {}
        }
    }

    companion object {
        private const val DEFAULT_FRAME_RATE = 30.0
        private const val RANGE_COLOR = 0xFFFFFFFF.toInt()
        private const val SPRITE_COLOR = 0xFF2677FD.toInt()
    }
}
