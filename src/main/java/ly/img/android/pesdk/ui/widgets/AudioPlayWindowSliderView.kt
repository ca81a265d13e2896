/*
 * Draws an audio track as vertical waveform bars behind a centered selection window marked by two
 * handle bitmaps, and lets a horizontal drag shift the audio overlay's start offset against the
 * trimmed video. Drags are turned into milliseconds through nanosecondsPerPixel, clamped by
 * GeometryUtils.limitToRange against bounds set at gesture start, and written back to
 * AudioOverlaySettings. setAudioSource starts the WaveFormUpdater task in the background, which
 * fills a ShortArray of sample peaks and calls postInvalidate about every 100 ms. waveForm,
 * maxWaveFormValue and sampleIndexPerNanosecond are written by that task and read by onDraw.
 */
package ly.img.android.pesdk.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.ColorInt
import geometry.CropRect
import common.ObjectPool3
import ep.ItemImages
import ep.StringResources
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.thread
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.views.abstracts.AbstractView
import ly.img.android.pesdk.utils.AudioDataSource
import ly.img.android.pesdk.utils.GeometryUtils
import ly.img.android.pesdk.utils.MathUtils2
import ly.img.android.pesdk.utils.MotionEvent2
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TimeUnitConverter

open class AudioPlayWindowSliderView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AbstractView(context, attrs, defStyleAttr) {

  private var dragStartPosition: Float = 0f
  /**
   * Backed by AudioOverlaySettings.offset; the setter clamps to [-trimmedOutDuration,
   * maxStartInNanoseconds], so the audio may start up to one trimmed duration before the video.
   */
  private var startInNanoseconds: Long
    get() = audioOverlaySettings.offset
    set(value) {
      audioOverlaySettings.offset =
          MathUtils2.clamp(value, -trimSettings.trimmedOutDuration, audioOverlaySettings.maxStartInNanoseconds)
    }


  private val audioOverlaySettings: AudioOverlaySettings by lazy {
    stateHandler.obtainSettings(AudioOverlaySettings::class.java) as AudioOverlaySettings
  }
  private val trimSettings: TrimSettings by lazy {
    stateHandler.obtainSettings(TrimSettings::class.java) as TrimSettings
  }
  private val videoState: VideoState by lazy {
    stateHandler.obtainSettings(VideoState::class.java) as VideoState
  }

  private var dragSession: DragSession? = null

  private var leftHandle: Bitmap? = null
  private var rightHandle: Bitmap? = null
  private var audioSourceWrapper: AudioDataSource? = null
  private var waveForm: ShortArray = ShortArray(1)

  private val audioSourceLock = ReentrantLock()
  private val waveFormLock = ReentrantLock()

  val audioSource: AudioSource?
    get() = audioSourceWrapper?.audioSource
  private val bitmapPaint = Paint().apply { isFilterBitmap = true }
  private val waveFormPaint = Paint().apply {
    color = 0xFFFFFFFF.toInt()
    strokeCap = Paint.Cap.ROUND
    strokeWidth = STROKE_WIDTH_DP * uiDensity
    isAntiAlias = true
  }
  /**
   * Millisecond range [min, max] for limitToRange; index 0 stays 0 and index 1 is recomputed at
   * each gesture start.
   */
  private val dragValues = floatArrayOf(0f, 0f)

  private val audioSelectionAreaSize: Float
    // The size of the selection area in px. Depends on view size
    get() = width * SELECTION_AREA_RATIO

  private val millisecondsPerPixel: Float
    get() = nanosecondsPerPixel / 1_000_000

  /**
   * Maps the trimmed duration onto the selection width, floored at 10,000 ns. Example: 10 s trim,
   * 900 px view, 600 px area gives about 16,666,667 ns (16.7 ms) per pixel.
   */
  private val nanosecondsPerPixel: Float
    get() =
      (trimSettings.trimmedOutDuration / audioSelectionAreaSize).coerceAtLeast(10000f) // At least 10 microseconds per pixel

  private var durationInNanoseconds: Long = 1L
  /**
   * X position of time zero: the selection's left edge minus the offset in pixels. Example: width
   * 900 gives edge 150; offset 2 s at 16,666,667 ns/px is 120 px, so 30.
   */
  private val startOffsetInPixel: Float
    get() = (width - width * SELECTION_AREA_RATIO) / 2 - (startInNanoseconds / nanosecondsPerPixel)
  /**
   * Divisor used by onDraw to scale bars to half the area height; the updater resets it to 500 and
   * only raises it.
   */
  private var maxWaveFormValue = 500 // Default value to prevent broken floating point calculation while 0
  private var sampleIndexPerNanosecond = 1e-7
  private val waveFormUpdater = WaveFormUpdater("updateWaveForm${System.identityHashCode(null)}", this)

  init {
    thread {
      leftHandle = ImageSource.create(ItemImages.selectionHandleLeft).bitmap
      rightHandle = ImageSource.create(ItemImages.selectionHandleRight).bitmap
    }
    setWillNotDraw(false)
  }

  /**
   * Inverse of timeToPixel; both depend on the current offset and scale, so results change while
   * dragging.
   */
  private fun pixelToTimeInNanoseconds(posX: Float): Long {
    return ((posX - startOffsetInPixel) * nanosecondsPerPixel).roundToLong()
  }

  private fun timeToPixel(
    timeInNanoseconds: Long
  ): Float {
    return startOffsetInPixel + (timeInNanoseconds / nanosecondsPerPixel)
  }

  /**
   * Example: sample rate 48 gives 4.8e-8 per ns, so 2 s maps to index 96.
   */
  private fun timeToSampleIndex(time: Long): Int {
    return (time * sampleIndexPerNanosecond).roundToInt()
  }

  /**
   * rawSeconds is split into whole minutes (held in seconds) and remaining seconds. Example: -75 s
   * gives 1 and 15, prefixed with "- ".
   */
  private fun formatTime(timeInNanoseconds: Long): String {
    val rawSeconds: Long =
      Math.abs(TimeUnitConverter.to(timeInNanoseconds, TimeUnit.NANOSECONDS, TimeUnit.SECONDS))
    val seconds = rawSeconds / 60
    val outSeconds = Math.abs(rawSeconds - seconds * 60)

    return "${if (timeInNanoseconds < 0) "- " else ""}${resources.getString(StringResources.timeFormat, seconds, outSeconds)}"
  }

  /**
   * Selection area where the audiotrack is displayed.
   * It is centered within the view
   */
  private fun obtainSelectionArea(
    pool: ObjectPool3? = null
  ): CropRect {
    val left = 0f
    val top = 0f
    val right = audioSelectionAreaSize
    // The area is 46 dp high and the selection width wide, then centered in the view; without a
    // pool the caller must recycle it, as onDraw does.
    val bottom = 46 * uiDensity

    val rect = CropRect.obtainIn(pool, left, top, right, bottom)
    // Do reposition
    return rect.also { it.offsetTo((width - it.width()) / 2f, (height - it.height()) / 2f) }
  }

  fun loadAudioSourceFromSettings() {
    setAudioSource(audioOverlaySettings.audioTrack?.audioSource)
  }

  fun refreshView() {
    postInvalidate()
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    // setAudioSource returns without work when the source is unchanged, so reattaching does not
    // reload the waveform.
    loadAudioSourceFromSettings()
  }

  @SuppressLint("DrawAllocation")
  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    val area = obtainSelectionArea()
    if (audioSource != null && nanosecondsPerPixel > 0F) {
      val currentWidth = width
      val currentWaveForm = waveForm
      val currentCenterY = area.centerY()
      val currentScaleWeight =
        currentWaveForm.let { (area.height() / 2) / maxWaveFormValue.toFloat() }

      // Video position shifted by the offset; bars left of this x are drawn in COLOR_PLAYED.
      val playPositionLine = timeToPixel(videoState.presentationTime + startInNanoseconds)
      // Time spanned by one bar gap. Example: 16,666,667 ns/px × 7 dp × density 3 is 350 ms.
      val barWidthNanoseconds = (BAR_SPACING_DP * nanosecondsPerPixel * uiDensity).toLong()

      if (barWidthNanoseconds > 0) {
        val start = pixelToTimeInNanoseconds(0f)
        val end = pixelToTimeInNanoseconds(currentWidth.toFloat())
        // Bars start on a multiple of the bar width so they stay fixed in time while the view
        // scrolls. Example: start 1000 ms with 350 ms bars begins at 700 ms.
        var iteration = (start - start % barWidthNanoseconds)
        while (iteration < end) {
          val pixelXPosition = timeToPixel(iteration)
          waveFormPaint.color = when {
            pixelXPosition < area.left || pixelXPosition > area.right -> {
              // The position is out of range
              COLOR_OUT_OF_SELECTION
            }
            pixelXPosition < playPositionLine -> COLOR_PLAYED
            else -> COLOR_WHITE
          }

          // An index outside the array draws height 1; entries not yet filled are 0.
          val normalizeValue =
            (currentWaveForm.getOrNull(timeToSampleIndex(iteration)) ?: 1).toFloat()
          val scaledValueTop = currentCenterY - (normalizeValue * currentScaleWeight)
          val scaledValueBottom = currentCenterY + (normalizeValue * currentScaleWeight)
          canvas.drawLine(
              pixelXPosition,
              scaledValueTop,
              pixelXPosition,
              scaledValueBottom,
              waveFormPaint
          )

          iteration += barWidthNanoseconds
        }
      }
    }

    // Handles are drawn over the bars, each vertically centered, the right one ending at the
    // area's right edge.
    leftHandle?.let {
      canvas.drawBitmap(it, area.left, (height.toFloat() - it.height) / 2f, bitmapPaint)
    }
    rightHandle?.let {
      canvas.drawBitmap(
          it,
          area.right - it.width,
          (height.toFloat() - it.height) / 2f,
          bitmapPaint
      )
    }

    area.recycle()
  }

  override fun onTouchEvent(rawEvent: MotionEvent): Boolean {
    // The pool tracks the wrapped event and the transform difference so the single pool.recycle at
    // the end frees both.
    val pool = ObjectPool3.obtain()
    val event = MotionEvent2.obtain(rawEvent).also {
      pool.trackedObjects().add(it)
      pool.attach(it)
    }

    if (event.isGestureStart()) {
      videoState.stopPlayback()
      // Prepare bounds
      dragValues[1] = ((durationInNanoseconds - trimSettings.trimmedOutDuration) / 1_000_000).toFloat()
      dragStartPosition =
          GeometryUtils.limitToRange((startInNanoseconds / 1_000_000).toFloat(), dragValues,
              DRAG_SPEED_FACTOR * uiDensity * millisecondsPerPixel, true)
      // Prepare drag
      val session = DragSession.start(this, "")
      val startArea = obtainSelectionArea(pool)
      // The drag label is anchored at the selection's left edge, 28 dp above its center.
      session.move(startArea.left, startArea.centerY() - 28 * uiDensity)
      dragSession = session
    } else if (event.isGestureEnd()) {
      // On release, seek to the trimmed start so playback resumes from there.
      videoState.requestSeek(trimSettings.clampedStartTime)
      videoState.stopSeek()
      dragSession?.finish()
      dragSession = null
    } else {
      val difference = event.obtainTransformDifference().also {
        pool.trackedObjects().add(it)
        pool.attach(it)
      }

      // Dragging right subtracts from the start. Example: 60 px at 16.67 ms/px moves it 1000 ms
      // earlier; the ms result is scaled to ns and clamped again by the setter.
      startInNanoseconds = (
          GeometryUtils.limitToRange(dragStartPosition - difference.xDiff * millisecondsPerPixel,
              dragValues, DRAG_SPEED_FACTOR * uiDensity * millisecondsPerPixel, true) * 1_000_000).roundToLong()

      dragSession?.update(formatTime(startInNanoseconds))
    }

    val result = super.onTouchEvent(rawEvent)

    pool.recycle()
    return result
  }

  fun setAudioSource(value: AudioSource?) {
    // Under the lock a changed source is replaced; one without format info clears the wrapper and
    // resets the duration to 1 ns.
    this.audioSourceLock.withLock {
      if (audioSourceWrapper?.audioSource != value) {
        val newAudioFormat = value?.fetchFormatInfo()
        if (newAudioFormat != null) {
          this.audioSourceWrapper = AudioDataSource(value, false)
          this.durationInNanoseconds = newAudioFormat.durationInNanoseconds
        } else {
          this.audioSourceWrapper = null
          this.durationInNanoseconds = 1L
        }

        this.waveFormUpdater.runInBackground()
      }
    }
  }

  class WaveFormUpdater(name: String, private val view: AudioPlayWindowSliderView) : ThreadUtils.Task(name) {
    override fun run() {
      // Holding waveFormLock makes a second run wait until the current one has finished.
      view.waveFormLock.withLock {
        val audioSourceWrapper = this.view.audioSourceWrapper

        // No source, or a video shorter than the minimal trim length, leaves a one-element
        // waveform.
        if (audioSourceWrapper == null || this.view.audioSource == null
            || view.videoState.duration < view.trimSettings.minimalTrimLength) {
          this.view.waveForm = ShortArray(1)
          this.view.postInvalidate()
          return
        }

        var retryWidth = 10
        var currentWidth = 0
        // Wait for init of view
        while (true) {
          // Width is read on the main thread after requesting layout; the loop ends on a positive
          // width, when isPlaybackActive is false, or after the retry count runs out.
          currentWidth = ThreadUtils.syncWithMainThread<Int> {
            view.requestLayout()
            view.width
          }

          if (!view.isPlaybackActive || currentWidth > 0 || retryWidth-- <= 0) {
            break
          }
        }

        // A still-zero width leaves a one-element waveform without a redraw.
        if (currentWidth <= 0) {
          this.view.waveForm = ShortArray(1)
          return
        }

        val audioSource = this.view.audioSource ?: return

        val audioFormatInfo = audioSource.fetchFormatInfo()?.durationInNanoseconds?.takeIf {
          // Remove audio durations <= 1
          it > 1
        } ?: return

        val durationInSeconds =
          TimeUnitConverter.to(audioFormatInfo, TimeUnit.NANOSECONDS, TimeUnit.SECONDS).toInt()
        // One sample per bar: pixels per second divided by bar spacing in pixels. Example:
        // 1,000,000 ns/px is 1000 px/s; ÷ 21 px rounds to 48. At 16.7 ms/px the result 3 is raised
        // to 10.
        val sampleRate =
          (1_000_000_000 / view.nanosecondsPerPixel / (BAR_SPACING_DP * view.uiDensity)).roundToInt().coerceAtLeast(10)
        // Length uses whole seconds only, so samples past the last full second find no slot and
        // are skipped.
        val wavForm = ShortArray((durationInSeconds * sampleRate).coerceAtLeast(0))
        // Example: 48 samples per second gives chunks of 4.
        val chunkSize = (sampleRate / 10).coerceAtLeast(2) // Results in 100ms
        val buffer = ShortArray(chunkSize)

        // The array is published before filling, so onDraw shows it while it grows.
        view.sampleIndexPerNanosecond = (sampleRate.toDouble() / 1_000_000_000)
        view.waveForm = wavForm
        var nextPublish = SystemClock.uptimeMillis() + 100L
        var writeIndex = 0

        var readTimePosition = 0L
        view.maxWaveFormValue = 500
        val maximalCount = AudioDataSource.toIndex(audioFormatInfo, sampleRate)

        while (readTimePosition < maximalCount) {
          // readData returns the next read position, which drives the loop toward maximalCount.
          readTimePosition = audioSourceWrapper.readData(buffer, readTimePosition, sampleRate, 1)

          if (writeIndex <= wavForm.lastIndex) {
            repeat(buffer.size) { i ->
              val maxValue = abs(buffer[i].toInt())
              if (writeIndex <= wavForm.lastIndex) {
                // Peaks are stored as absolute values raised to at least 1 until the array is
                // full.
                wavForm[writeIndex++] = maxValue.coerceAtLeast(1).toShort()
                view.maxWaveFormValue = max(maxValue, view.maxWaveFormValue)
              }
            }
          }

          if (nextPublish < SystemClock.uptimeMillis()) {
            // Roughly every 100 ms, stop and release if the source was replaced or playback is
            // inactive; otherwise redraw.
            if (audioSourceWrapper != view.audioSourceWrapper || !view.isPlaybackActive) {
              audioSourceWrapper.release()
              return
            }
            view.postInvalidate()
            nextPublish = SystemClock.uptimeMillis() + 100L
          }
        }
        view.postInvalidate()
        audioSourceWrapper.release()
      }
    }
  }

  companion object {
    /**
     * Colors are mutable statics read on every draw, so changes apply on the next frame.
     */
    @JvmField
    @ColorInt
    var COLOR_WHITE: Int = 0xFFFFFFFF.toInt()
    @JvmField
    @ColorInt
    var COLOR_PLAYED: Int = 0xFF2677FD.toInt()
    @JvmField
    @ColorInt
    var COLOR_OUT_OF_SELECTION: Int = 0xFF606060.toInt()

    /**
     * The selection area ratio. This is the area where the user can select the time position.
     * This is currently 2 / 3 meaning there are 1 / 6 of the view width before and after it.
     */
    @JvmField
    var SELECTION_AREA_RATIO = 2f / 3

    /**
     * Sets both the drawn bar gap and, through the updater, the waveform sample rate.
     */
    @JvmField
    var BAR_SPACING_DP = 7f
    @JvmField
    var STROKE_WIDTH_DP = 3f
    /**
     * Scaled by density and ms per pixel and passed to limitToRange with each drag bound.
     */
    @JvmField
    var DRAG_SPEED_FACTOR = 10f
  }
}
