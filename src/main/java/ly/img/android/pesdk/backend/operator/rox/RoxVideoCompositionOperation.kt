/*
 * Renders the current frame of a video composition for each render request by finding the
 * composition part that covers the current time and drawing that part's decoded texture into a
 * result framebuffer. In preview the time comes from the player state, and the following part is
 * preloaded into the second of two alternating textures. During export the time comes from a frame
 * counter that nextFrame advances, offset by the trim start. doOperation and resetParts run under
 * one fair lock, so part textures are not reset in the middle of a render. An audio player is
 * created, played, paused or released to follow the playback and export state.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Color
import android.graphics.Matrix
import android.opengl.GLES20
import geometry.CropRect
import geometry.Matrix2
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlSimpleTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.utils.LazyValue
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.alignFloorTo
import programs.GlProgramShapeDraw
import request.RenderRequest

class RoxVideoCompositionOperation : RoxGlOperation() {
    /**
     * Each settings object is obtained from stateHandler once, on first access.
     */
    private val loadState by lazy { stateHandler.obtainSettings<LoadState>() }
    private val videoState by lazy { stateHandler.obtainSettings<VideoState>() }
    private val trimSettings by lazy { stateHandler.obtainSettings<TrimSettings>() }
    private val editorShowState by lazy { stateHandler.obtainSettings<EditorShowState>() }
    private val editorSaveState by lazy { stateHandler.obtainSettings<EditorSaveState>() }
    private val videoCompositionSettings by lazy { stateHandler.obtainSettings<VideoCompositionSettings>() }
    private val saveSettings by lazy { stateHandler.obtainSettings<SaveSettings>() }
    /**
     * Read on every access, so changes to the composition list apply at the next render.
     */
    private val videoSourceList get() = videoCompositionSettings.videoList
    private var currentIndex = 0
    /**
     * The parts last assigned to the current and preload textures; comparing against them avoids
     * reassigning a source on every frame.
     */
    private var currentVideoSource: VideoPart? = null
    private var preloadVideoSource: VideoPart? = null
    private var requestedTime = 0L
    /**
     * Export time relative to the trim start; currentTime adds the trim start back.
     */
    private var frameTimeNano: Long = 0L
    private var isActive = false
    private var frameIndex = 0
    /**
     * Forces the export branch to reassign the current part's source even when the part is
     * unchanged; resetFrame and onRelease set it, and start and the export branch clear it.
     */
    private var needsReset = true
    /**
     * Makes markVideoReady and onSourcePreloaded fire once per loaded part, until resetParts
     * clears it.
     */
    private var playbackStarted = false

    /**
     * Built only when updateAudioState asks for it; releasing the holder also releases the player.
     */
    private val audioPlayerHolder = LazyValue<AudioSourcePlayer>(onRelease = { it.release() }) {
        AudioSourcePlayer(stateHandler, AudioCompositionPCMData(stateHandler), true, true)
    }

    /**
     * These textures start at 1x1 and doOperation resizes them; the return check treats a side of
     * 1 as no result.
     */
    private val resultTextureHolder = SetupInit { GlFrameBufferTexture(1, 1).also { it.setFilter(GLES20.GL_LINEAR) } }
    private val resultTexture by resultTextureHolder
    private val turnedTexture by SetupInit { GlFrameBufferTexture(1, 1).also { it.setFilter(GLES20.GL_LINEAR) } }
    private val turnShape by SetupInit { GlRect() }
    private val turnProgram by SetupInit { GlProgramShapeDraw() }

    // Two textures: the part currently shown and the preloaded next part, swapped by index parity.
    private val videoTextureBufferHolder = SetupInit { Array(2) { VideoPartTexture() } }
    private val videoTextureBuffer by videoTextureBufferHolder
    private val currentPart get() = videoTextureBuffer[currentIndex]
    /**
     * With currentIndex 0 this is texture 1, and with 1 it is (2 and 1) = 0.
     */
    private val preloadPart get() = videoTextureBuffer[(currentIndex + 1) and 0x1]
    private var lock = ReentrantLock(true)
    /**
     * For example, export frame time 2_000_000_000 with trim start 500_000_000 gives
     * 2_500_000_000; preview uses the player time unchanged.
     */
    private val currentTime
        get() = if (isExporting()) frameTimeNano + trimSettings.clampedStartTime
        else videoState.playerTime
    /**
     * With a composition the player time includes the trim start, so it is subtracted for
     * presentationTime; with a single video the offset is 0.
     */
    private val previewOffset get() =
        if (videoState.video == null) trimSettings.clampedStartTime else 0L
    override val estimatedMemoryConsumptionFactor: Float = 1f

    private val frameRate: Double
        get() {
            // Non-video save settings give 1.0. An export rate of -1 falls back to the source's
            // frame rate, or to 60 when that is unknown; 30 gives 30.0.
            val settings = saveSettings as? VideoEditorSaveSettings ?: return 1.0
            val exportFrameRate = settings.exportFrameRate
            return if (exportFrameRate != -1) exportFrameRate.toDouble()
            else loadState.videoSource?.fetchFormatInfo()?.frameRate ?: 60.0
        }

    fun start() {
        // Ignored while no part is active or while editorShowState is flagged.
        if (!isActive || editorShowState.isFlagged) return
        needsReset = false
        videoState.isFrameReady = true
        videoState.presentationTime = 0
        flagAsDirty()
    }

    fun nextFrame() {
        if (!isActive) return
        // Frame 0 is the one rendered after a reset, so the first call yields the time of frame 1.
        frameTimeNano = VideoSource.framesDurationInNano(++frameIndex, frameRate)
        flagAsDirty()
    }

    /**
     * Rewinds the export counter to frame 0; needsReset makes the next export render reassign the
     * part source.
     */
    fun resetFrame() {
        if (!isActive) return
        frameIndex = 0
        frameTimeNano = 0
        needsReset = true
        flagAsDirty()
    }

    fun onPreviewStarted() {
        updateAudioState(true)
        // Rewinds preview playback to 0 only when a part is active and no export is running.
        if (isActive && !isExporting()) videoState.requestSeek(0)
    }

    fun resetParts() {
        // Holding the render lock keeps this from clearing textures while doOperation draws them.
        lock.withLock {
            currentPart.reset()
            preloadPart.reset()
            playbackStarted = false
        }
    }

    override fun doOperation(requested: RenderRequest): GlTexture? {
        // An empty composition deactivates the operation and produces no texture.
        if (videoSourceList.isEmpty()) {
            isActive = false
            return null
        }

        lock.withLock {
            // The first render after the current part finishes loading reports the video as ready.
            if (!playbackStarted && currentPart.isLoaded) {
                playbackStarted = true
                videoState.markVideoReady()
                loadState.onSourcePreloaded()
            }

            if (requested.isPreviewMode) {
                isActive = true
                val alignedTime = currentTime.alignFloorTo(1000)
                // A single set video overrides the composition; with no part at this time the
                // render ends without drawing.
                val videoPart = videoState.video ?: videoCompositionSettings.getPart(alignedTime, 0, true, videoState.isSeeking) ?: return null
                // Falling back to videoPart makes the check below false, so nothing is preloaded
                // when there is no second part or a single video is set.
                val nextVideoPart = videoState.video ?: videoCompositionSettings.getPart(alignedTime, 1, true, videoState.isSeeking) ?: videoPart
                requestedTime = alignedTime
                // updateVideoSource may flip the buffer index so that an already preloaded texture
                // becomes current.
                if (videoPart != currentVideoSource) {
                    updateVideoSource(videoPart)
                    currentVideoSource = videoPart
                }
                if (videoPart != nextVideoPart && nextVideoPart != preloadVideoSource) {
                    if (preloadPart.videoSource != nextVideoPart) preloadPart.videoSource = nextVideoPart
                    // The next part is positioned at the local time of previewOffset, so it is
                    // ready to play from its start.
                    preloadPart.setTime(nextVideoPart.toLocalTime(previewOffset, true), false)
                    preloadVideoSource = nextVideoPart
                }
                val timeInSource = videoPart.toLocalTime(alignedTime, true)
                // Presentation time is snapped to the frame grid of frameRate.
                videoState.presentationTime = VideoSource.durationSnapToFrame(alignedTime - previewOffset, frameRate)
                currentPart.setTime(timeInSource, false)
                syncSelectedSource()
            } else {
                // Export looks parts up with both flags false; a time with no part marks the frame
                // as not ready.
                val videoPart = videoCompositionSettings.getPart(currentTime, 0, false, false)
                if (videoPart != null) {
                    isActive = true
                    if (videoPart != currentVideoSource || needsReset) {
                        needsReset = false
                        currentPart.videoSource = videoPart
                        currentVideoSource = videoPart
                    }
                    val timeInSource = videoPart.toLocalTime(currentTime, true)
                    currentPart.setTime(timeInSource, false)
                    // Only the last part can report the frame as not ready (its video shows no
                    // frame for this time); every earlier part always counts as ready.
                    val isContainTime = currentPart.containsTime(timeInSource)
                    videoState.isFrameReady = isContainTime || !videoPart.isLast
                    // Export reports the trim-relative frame time, not the source time.
                    videoState.presentationTime = frameTimeNano
                } else {
                    videoState.isFrameReady = false
                }
            }

            resultTexture.setSize(requested.width, requested.height)
            // While a preview part is still loading, the result is rendered empty instead of
            // drawing the part's texture.
            if (requested.isPreviewMode && !currentPart.isLoaded) {
                resultTexture.renderAndCatchAndUnbind { }
            } else {
                val fullRect = CropRect.obtain(requested.region)
                // A turned export request shows its region in the turned space: the image part
                // under it is drawn upright first and then turned into place.
                val turned = !requested.transformation.isIdentity
                // The inverse of the request transformation maps the region back into the unturned
                // space.
                if (turned) Matrix2.obtain().also { requested.transformation.invert(it); it.mapRect(fullRect); it.recycle() }
                // The copy keeps the region in request space for sizing and turning; fullRect is
                // then mapped into texture space.
                val imageRegion = CropRect.obtain(fullRect)
                val canvasRectMatrix = Matrix2.obtain()

                // A rotation of 90 or 270 swaps the sides, so a 1920x1080 part is laid out as
                // 1080x1920.
                val region0Width = currentPart.let { part -> if (part.rotation() % 180 == 0) part.width else part.height }
                val region0Height = currentPart.let { part -> if (part.rotation() % 180 == 0) part.height else part.width }
                // The part's displayed size is fitted centered into the source size, then shrunk
                // by the part's left, top, right and bottom insets scaled from texture to rect
                // units.
                val region0CropRect = CropRect.generateCenteredRect(CropRect.obtain(), loadState.getSourceSize().width, loadState.getSourceSize().height, region0Width, region0Height, false)
                val fX = region0CropRect.width / currentPart.width
                val fY = region0CropRect.height / currentPart.height
                region0CropRect.left += currentPart.left * fX
                region0CropRect.top += currentPart.top * fY
                region0CropRect.right -= currentPart.right * fX
                region0CropRect.bottom -= currentPart.bottom * fY
                // Maps the permanent crop rect onto the part's rect, so region coordinates in crop
                // space become coordinates in the part texture.
                canvasRectMatrix.setRectToRect(editorShowState.permanentCropRect, region0CropRect, Matrix.ScaleToFit.CENTER)
                region0CropRect.recycle()

                canvasRectMatrix.mapRect(fullRect)
                canvasRectMatrix.recycle()
                if (!turned) resultTexture.drawTexture(currentPart, fullRect, clearColor = Color.BLACK)
                else {
                    // Sized in pixels from the request scale, so a region 800 wide at scale 0.5
                    // gives 1600.
                    turnedTexture.setSize(MathUtils.roundToInt(imageRegion.width / requested.scale), MathUtils.roundToInt(imageRegion.height / requested.scale))
                    turnedTexture.drawTexture(currentPart, fullRect, clearColor = Color.BLACK)
                    turnIntoPlace(turnedTexture, imageRegion, requested, resultTexture, turnShape, turnProgram, Color.BLACK)
                }
                imageRegion.recycle()
                fullRect.recycle()

            }
            // Marking dirty after every render keeps frames being requested while playing or
            // exporting.
            flagAsDirty()
            // Returns null unless both sides exceed 1 pixel.
            return resultTexture.takeIf { resultTexture.height > 1 && resultTexture.width > 1 }
        }
    }

    override fun glSetup(): Boolean {
        // After base setup, the export frame counter is rebuilt from the saved presentation time,
        // so rendering continues from that frame.
        return super.glSetup().also {
            frameTimeNano = videoState.presentationTime
            frameIndex = VideoSource.durationInNanoToFrame(frameTimeNano, frameRate)
            videoState.isFrameReady = true
            updateAudioState(true)
        }
    }

    public override fun onOperatorReleased() {
        // Nothing is released when GL setup has not run; otherwise the audio and both part
        // textures are released fully.
        if (needSetup) return
        audioPlayerHolder.release()
        currentPart.release()
        preloadPart.release()
    }

    public override fun onRelease() {
        super.onRelease()
        audioPlayerHolder.release()
        // Only the GL context of the parts is released here, and needsReset makes the next export
        // reassign the source.
        currentPart.releaseGlContext()
        preloadPart.releaseGlContext()
        needsReset = true
    }

    fun refreshAudio() = updateAudioState()

    fun resyncAudio() {
        if (!isActive || isExporting()) return
        // Assigning the current source to itself runs the setter again, which rewrites
        // texturePath.
        currentPart.let { part -> part.videoSource = part.videoSource }
        updateAudioState()
    }

    private fun updateVideoSource(videoSource: VideoPart) {
        // When the preload texture already holds the requested part, the index flips so it becomes
        // current without loading again; otherwise the current texture gets the new source.
        if (currentPart.videoSource != videoSource && preloadPart.videoSource == videoSource) {
            setCurrentIndex(currentIndex + 1)
        }
        if (currentPart.videoSource != videoSource) {
            currentPart.videoSource = videoSource
        }
    }

    private fun setCurrentIndex(value: Int) {
        // The and 0x1 wraps the index, so 2 becomes 0.
        currentIndex = if (videoSourceList.isEmpty()) -1 else value and 0x1
    }

    private fun updateAudioState(doCreate: Boolean = false) {
        val isForge = editorShowState.isFlagged
        val trackListEmpty = videoSourceList.isEmpty()
        // The player is created only when asked and when not headless, not exporting, not flagged
        // and the list is not empty; a flagged state or an empty list releases it.
        if (doCreate && !isHeadlessRendered && !isExporting() && !isForge && !trackListEmpty) {
            audioPlayerHolder.create()
        } else if (isForge || trackListEmpty) {
            audioPlayerHolder.release()
        }
        audioPlayerHolder.lock().withLock {
            val player = audioPlayerHolder.current() ?: return@withLock
            // The player plays only during non-seeking, non-export playback; seeking pauses it,
            // and anything else stops it.
            if (videoState.isPlaying && !videoState.isSeeking && !isExporting()) {
                if (!player.isPlaying) player.play()
            } else {
                if (videoState.isSeeking) player.pause()
                else player.stop()
            }
        }
    }

    private fun isExporting() = editorSaveState.isExporting()

    private fun syncSelectedSource() {
        val source = currentPart.videoSource ?: return
        // Reports the current source as broken to the video state when its texture needs a source
        // sync.
        if (currentPart.needsSourceSync()) {
            videoState.reportVideoBroken(source)
        }
    }

    inner class VideoPartTexture : GlSimpleTexture() {
        var videoSource: VideoPart? = null
            get() = field?.takeIf { it.videoSource.sourceAsUri?.toString() == texturePath }
            set(value) {
                field = value

                // Assigning null keeps the previous texturePath.
                if (value != null) {
                    texturePath = value.videoSource.sourceAsUri?.toString()
                }
            }

        init {
            setFilter(GLES20.GL_LINEAR)
        }

        override fun reset() {
            super.reset()
            videoSource = null
        }
    }
}
