/*
 * Draws a sticker layer that may be an animated GIF: on GL setup or refresh it checks the sticker
 * source's format, and for a GIF it parses the raw stream into a GlGifTexture and takes the sprite
 * size from the GIF. Other formats, or a GIF whose stream cannot be opened, go through the parent
 * sprite layer instead. On each draw it advances the GIF by the video state's presentation time
 * and renders the frame through a colour-matrix program into a framebuffer texture. getGlTexture
 * then gives that framebuffer to the parent's drawing path.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.opengl.GLES30
import androidx.annotation.Keep
import app.filter.ColorMatrixFilterOne
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlGifTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.layer.base.LayerPropertyHolder
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import request.RenderRequest

@Suppress("LeakingThis")
@Keep
open class AnimatedStickerGlLayer(
    stateHandler: StateHandler, settings: ImageStickerLayerSettings
) : FallbackSpriteLayer(stateHandler, settings) {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Shared switch between the GIF path and the parent's still-image path; checkType sets it, and
     * it is cleared when the GIF stream cannot be opened.
     */
    internal var isGif = false
    /**
     * Only glSetup creates this; the background task re-parses into an existing instance and never
     * creates one.
     */
    var gifTexture: GlGifTexture? = null
    private val videoState: VideoState by lazy { stateHandler.obtainSettings() }
    /**
     * Render target for the coloured GIF frame, sized to the GIF on every draw.
     */
    private val colorTexture by LayerPropertyHolder.LayerProperty { GlFrameBufferTexture().also { it.setFilter(GLES30.GL_LINEAR) } }
    private val colorProgram by LayerPropertyHolder.LayerProperty { ColorMatrixFilterOne() }

    private val loadGifTask = object : ThreadUtils.Task("AnimatedStickerGlLayer${System.identityHashCode(null)}") {
        override fun run() {
            checkType()

            if (isGif) {
                // gifTexture exists only after glSetup has run, so before that the task does
                // nothing for a GIF.
                if (isSetupDone()) {
                    val gifTexture = gifTexture
                    val inputStream = try {
                        settings.currentSticker().stickerSource.rawStream
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                    if (inputStream != null && gifTexture != null) {
                        gifTexture.parseGif(inputStream)
                        spriteWidth = gifTexture.gifWidth
                        spriteHeight = gifTexture.gifHeight
                    } else {
                        // With no stream or no texture yet, the layer stops treating the sticker
                        // as a GIF and reloads it as a still image.
                        isGif = false
                        super@AnimatedStickerGlLayer.refresh()
                    }
                }
            } else {
                super@AnimatedStickerGlLayer.refresh()
            }
        }
    }

    internal fun checkType() {
        // This is re-evaluated on every call, so a change of sticker source switches between the
        // two paths.
        isGif = settings.currentSticker().stickerSource.imageFormat == ImageFileFormat.GIF
    }

    override fun afterGlSetupDone() {
        if (isGif) {
            refreshSync()
        } else {
            super.afterGlSetupDone()
        }
    }

    override fun getGlTexture(): GlTexture {
        // colorTexture is returned only once a GIF texture exists; otherwise the parent's texture
        // is used, as when glSetup found no stream.
        return (if (isGif) gifTexture?.let { colorTexture } else null)
            ?: super.getGlTexture()
    }

    override fun glSetup(): Boolean {
        // The GIF is loaded only if the parent's setup succeeded.
        var setup = super.glSetup()
        checkType()
        if (isGif && setup) {
            val inputStream = try {
                settings.currentSticker().stickerSource.rawStream
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            if (inputStream != null) {
                gifTexture = GlGifTexture().apply {
                    setFilter(GLES30.GL_LINEAR)
                    parseGif(inputStream)
                    spriteWidth = gifWidth
                    spriteHeight = gifHeight
                }
            } else {
                isGif = false
            }
            // Once the GIF branch runs, setup reports success and the layer counts as loaded, even
            // when it fell back to a still image.
            cacheLoading = false
            setup = true
            initialTextureRendered = true // ensure this is true
        }

        return setup
    }

    override fun onDrawLayer(requested: RenderRequest) {
        if (isGif) {
            // A negative presentation time is clamped to zero, so it is treated as the start.
            val timeInMillis = videoState.presentationTime.coerceAtLeast(0L) / 1000

            gifTexture?.advance(timeInMillis / 1000L, !videoState.isPlaying)
            // The frame takes the sticker's colour options, as drawSprite gives them to a still
            // picture.
            gifTexture?.let { gif ->
                colorTexture.setSize(gif.width.coerceAtLeast(1), gif.height.coerceAtLeast(1))
                colorTexture.bind(true, 0)
                try {
                    colorProgram.apply { prepare(); setTexture(gif); setGamma(1f); setColorMatrix(spriteColorMatrix()); draw() }
                } finally {
                    colorTexture.unbind()
                }
            }
        }
        // The parent draws the sprite with the texture from getGlTexture, which for a GIF is the
        // coloured frame.
        super.onDrawLayer(requested)
    }

    @SuppressLint("WrongThread")
    override fun refresh() {
        loadGifTask.runInBackground()
    }

    override fun refreshSync(): Boolean {
        if (isGif) {
            // For a GIF, the load runs on the calling thread and always reports true.
            loadGifTask.run()
        } else {
            return super.refreshSync()
        }
        return true
    }

    override fun setGlTexture(value: GlTexture) {
        super.setGlTexture(value)
    }
}
