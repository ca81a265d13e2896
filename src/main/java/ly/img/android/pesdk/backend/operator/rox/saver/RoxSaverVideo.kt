/*
 * Exports the edited video by choosing an encoder in startExport and then feeding it one chunk at
 * a time. startExport takes the output size from the save settings, then the transform settings,
 * then the stage rect. It also works out the frame rate and bitrate, then builds either a
 * FastTrimVideoEncoder (one clip, no rendering needed) or a StateVideoEncoder that takes rendered
 * GL textures. processChunk either pulls frame times from an enabled encoder or renders, queues
 * and advances one frame per call. An IllegalStateException turns fast trim off and restarts the
 * export, while progress is posted to the main thread for as long as progressUpdateEnabled stays
 * true.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import androidx.annotation.Keep

import geometry.CropRect

import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.encoder.video.FastTrimVideoEncoder
import ly.img.android.pesdk.backend.encoder.video.StateVideoEncoder
import ly.img.android.pesdk.backend.encoder.video.VideoEncoder
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.utils.ThreadUtils

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Contains the video export logic.
 */
@Keep
class RoxSaverVideo @Keep constructor(
  saveOperation: RoxSaveOperation
) : AbstractRoxSaver(saveOperation) {

  /**
   * Each settings object is fetched from stateHandler on first use and then kept for the life of
   * this saver.
   */
  private val loadState by lazy { stateHandler.obtainSettings(LoadState::class.java) }
  private val showState by lazy { stateHandler.obtainSettings(EditorShowState::class.java) }
  private val saveState by lazy { stateHandler.obtainSettings(EditorSaveState::class.java) }
  private val videoState by lazy { stateHandler.obtainSettings(VideoState::class.java) }
  private val trimSettings by lazy { stateHandler.obtainSettings(TrimSettings::class.java) }
  private val loadSettings by lazy { stateHandler.obtainSettings(LoadSettings::class.java) }
  private val progressState by lazy { stateHandler.obtainSettings(ProgressState::class.java) }
  private val transformSettings by lazy { stateHandler.obtainSettings(TransformSettings::class.java) }
  private val videoSaveSettings by lazy { stateHandler.obtainSettings(VideoEditorSaveSettings::class.java) }
  private val videoCompositionSettings by lazy { stateHandler.obtainSettings(VideoCompositionSettings::class.java) }

  /**
   * Set only by startExport, so every chunk callback here expects startExport to have run first.
   */
  private lateinit var videoEncoder: VideoEncoder
  /**
   * Last texture queued to the encoder, handed to updatePreviewTexture when a chunk bench is
   * interrupted.
   */
  private var previewTexture: GlTexture? = null

  var progressUpdateEnabled = false
    set(value) {
      // Only a false-to-true change starts the progress loop, so setting true while it already
      // runs does not start a second loop.
      if (value && !field) {
        field = true
        doUpdateProgress()
      } else {
        field = value
      }
    }
  var progressDuration: Long = 0L
  var progressTime: Long = 0L

  private var allowFastTrim = true
  private var exportFPS: Int = 0
  private var exportWidth: Int = 0
  private var exportHeight: Int = 0

  /**
   * The posted task calls this method again, so it reposts itself on the main thread until
   * progressUpdateEnabled becomes false.
   */
  private fun doUpdateProgress() {
    if (progressUpdateEnabled) {
      ThreadUtils.postToMainThread {
        val startTime = trimSettings.clampedStartTime
        // With no trim end (0), a 10_000 duration and a start of 2_000, this gives 8_000; the max
        // keeps it at least 1 even when end equals start.
        progressDuration = max(
            (trimSettings.clampedEndTime.takeIf { it > 0 } ?: videoState.duration) - startTime, 1)

        progressState.updateProgress(0, progressTime, progressDuration)
        doUpdateProgress()
      }
    }
  }

  @Keep
  override fun startExport() {
    // A size set in the save settings (the caller's size for the cropped video) comes before the
    // crop's own size.
    if (!videoSaveSettings.exportSize.isEmpty) {
      exportWidth = videoSaveSettings.exportSize.width
      exportHeight = videoSaveSettings.exportSize.height
    } else if (!transformSettings.exportSize.isEmpty) {
      exportWidth = transformSettings.exportSize.width
      exportHeight = transformSettings.exportSize.height
    } else {
      showState.getStageRectF(CropRect.obtain()).also {
        exportWidth = it.width.roundToInt()
        exportHeight = it.height.roundToInt()
        it.recycle()
      }
    }

    // -1 means no frame rate was set: the source's rate is used, or 60 without one, and toInt
    // truncates, so 29.97 becomes 29.
    exportFPS = if (videoSaveSettings.exportFrameRate != -1) {
      videoSaveSettings.exportFrameRate
    } else {
      val videoSource = loadState.videoSource
      val formatInfo = videoSource?.fetchFormatInfo()

      if (videoSource == null || formatInfo == null) 60.0 else formatInfo.frameRate
    }.toInt()

    try {
      val videoList = videoCompositionSettings.videoList
      val outputUri = saveState.outputUri ?: throw RuntimeException("SaveState outputUri must be set")
      val startTime = trimSettings.clampedStartTime
      // The end falls back from the trim end to the video duration and then to the last clip's end
      // time, skipping values that are not positive.
      val endTime = trimSettings.clampedEndTime.takeIf { it > 0 } ?: videoState.duration.takeIf { it > 0 } ?: videoList.last().endTime

      val targetBitsPerPixel = videoSaveSettings.bitsPerPixel
      val targetBitrate = when {
        // Bits per pixel times pixels per second, so 0.1 at 1920x1080 and 30 fps gives 6_220_800.
        targetBitsPerPixel != null -> (targetBitsPerPixel * exportWidth * exportHeight * exportFPS).roundToInt()
        videoSaveSettings.bitRate.takeIf { it > 0 } != null -> videoSaveSettings.bitRate
        else -> {
          // Scales the first clip's bitrate by pixels per second: 8_000_000 at 1920x1080@30
          // exported to 1280x720@30 gives 3_555_556, and a result that is not positive falls
          // through to the default below.
          val video0Bitrate = videoList.firstOrNull()?.videoSource?.let {
            val bitrate = it.fetchBitrate()
            val formatInfo = it.fetchFormatInfo()
            (if (bitrate > 0 && formatInfo != null) {
              (bitrate /
                  formatInfo.size.area / formatInfo.frameRate *
                  exportWidth * exportHeight * exportFPS).roundToInt()
            } else -1).takeIf { it > 0 }
          }
          // Default of 0.08 bits per pixel, so 1280x720 at 30 fps gives 2_211_840.
          video0Bitrate ?: (exportWidth * 0.08f * exportHeight * exportFPS).roundToInt()
        }
      }

      val exportMimeType = saveState.resolveOutputFormat().mimeType
      val intervalInSeconds = videoSaveSettings.iFrameIntervalInSeconds

      // A loaded source of type EMPTY rules out fast trim.
      val exportBothAudioAndVideo = loadState.videoSource?.sourceType == VideoSource.SOURCE_TYPE.EMPTY

      val fastTrimSupported = allowFastTrim && videoSaveSettings.allowFastTrim &&
          !saveState.requiresRendering(videoSaveSettings.allowFastTrim) &&
          !exportBothAudioAndVideo

      // The fast encoder is used only for exactly one clip, and its trim window is the overlap of
      // the global trim and that clip's own trim.
      videoEncoder = if (videoList.size == 1 && fastTrimSupported) {
        FastTrimVideoEncoder(
            videoSource = videoList[0].videoSource,
            outputUri = outputUri,
            targetOutputWidth = exportWidth,
            targetOutputHeight = exportHeight,
            targetOutputFPS = exportFPS,
            targetOutputBitRate = targetBitrate,
            mimeType = exportMimeType,
            orientation = loadState.videoSource?.fetchFormatInfo()?.rotation ?: 0,
            trimStartTimeNs = max(startTime, videoList[0].trimStart),
            trimEndTimeNs = min(endTime, videoList[0].trimEnd),
            intervalInSeconds = intervalInSeconds,
            audioChannelMap = fastTrimSupported,
            muted = trimSettings.isMuted,
            allowOrientationMatrixMetadata = videoSaveSettings.allowOrientationMatrixMetadata
        )
      } else {
        StateVideoEncoder(
            stateHandler = stateHandler,
            outputUri = outputUri,
            targetOutputWidth = exportWidth,
            targetOutputHeight = exportHeight,
            targetOutputFPS = exportFPS,
            targetOutputBitRate = targetBitrate,
            mimeType = exportMimeType,
            trimStartTimeNs = startTime,
            trimEndTimeNs = endTime,
            intervalInSeconds = intervalInSeconds,
            muted = trimSettings.isMuted,
            allowOrientationMatrixMetadata = videoSaveSettings.allowOrientationMatrixMetadata
        )
      }
    } catch (e: IllegalStateException) {
      // The catch covers every IllegalStateException in the try block. The first one retries with
      // fast trim off, which builds a StateVideoEncoder, and a second one is rethrown.
      if (!allowFastTrim) {
        throw e
      }

      allowFastTrim = false
      startExport()
    }

    // Runs after a nested retry too, but the setter starts the progress loop only once.
    progressUpdateEnabled = true
  }

  @Keep
  override fun startChunkBench() {
    // The encoder is enabled lazily at the first chunk bench.
    if (!videoEncoder.isEnabled) {
      videoEncoder.enable()
    }
  }

  @Keep
  override fun finishingExport() {
    videoEncoder.finish()
  }

  override fun onGlContextCreated() {
    super.onGlContextCreated()
    // The GL context can come up before startExport has set the encoder, so the lateinit field is
    // checked first.
    if (::videoEncoder.isInitialized) {
      (videoEncoder as? StateVideoEncoder)?.onGlContextCreated()
    }
  }

  @Keep
  @Suppress("CascadeIf")
  override fun processChunk(iterationStep: Int): ChunkResult {
    val startTime = trimSettings.clampedStartTime

    // An enabled encoder does its own work: the loop pulls frame times until one is negative,
    // keeping progress relative to the trim start, and the chunk is then DONE.
    if (videoEncoder.isEnabled) {

      try {
        var enqueuedMediaTime: Long
        while (true) {
          enqueuedMediaTime = videoEncoder.nextFrameTime()
          if (enqueuedMediaTime < 0) {
            break
          }
          progressTime = enqueuedMediaTime - startTime
        }
      } catch (e: IllegalStateException) {
        // The same fallback as in startExport: PROCESSING makes the caller come back and drive the
        // new, rendering encoder.
        allowFastTrim = false
        startExport()
        return ChunkResult.PROCESSING
      }

      return ChunkResult.DONE
    } else if (videoState.isFrameReady) {
      // The crop rect and transformation are pooled objects, returned right after requestTile
      // renders the crop at scale 1.
      val cropRect = transformSettings.getCropRect(CropRect.obtain())
      val transformation = transformSettings.obtainTransformation()
      val texture = requestTile(cropRect, 1f, transformation)
      transformation.recycle()
      cropRect.recycle()

      if (texture == null) {
        // A tile that is not ready yet keeps the saver in its init phase.
        return ChunkResult.INIT_PHASE
      }

      // The frame clock passed the end of the video: there is no frame for this time.
      if (!videoState.isFrameReady) {
        progressUpdateEnabled = false
        return ChunkResult.DONE
      }

      // Kept so that interruptChunkBench can show the most recent exported frame.
      previewTexture = texture
      progressTime = videoState.presentationTime

      // The frame is queued before the next one is requested, so each rendered texture reaches the
      // encoder once, in presentation order.
      videoEncoder.queueTexture(texture)

      videoState.requestNextFrame()

      return ChunkResult.PROCESSING
    } else {
      // No frame is ready when the chunk starts, so the export is treated as complete and progress
      // posting stops.
      progressUpdateEnabled = false
      return ChunkResult.DONE
    }
  }

  @Keep
  override fun interruptChunkBench() {
    if (!videoEncoder.isEnabled) {
      videoEncoder.disable()
    }
    // The last exported frame becomes the preview, and the field is then cleared so the same
    // texture is not shown twice.
    previewTexture?.let { updatePreviewTexture(it) }
    previewTexture = null
  }

  companion object {
    const val INITIAL_OFFSET = 0
  }

}
