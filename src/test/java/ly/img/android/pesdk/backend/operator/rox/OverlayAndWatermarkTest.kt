/*
 * Tests the rox render chain with two test operations. PictureOperation starts the chain with one
 * frame buffer texture sized to each request, and ResultOperation stores itself in a companion
 * field so the test can ask what the operations before it rendered. The first test checks that
 * setting an overlay or a watermark brings new render callbacks, and that only the watermark
 * changes the texture passed down the chain; the second checks that a preview request with a scale
 * is not answered with a texture of the unscaled size. Every GL call runs inside onGlThread.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.net.Uri
import geometry.CropRect
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.OverlayGlLayer
import ly.img.android.pesdk.backend.loadedStateHandler
import ly.img.android.pesdk.backend.model.config.OverlayConfig
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.backend.onGlThread
import ly.img.android.pesdk.backend.pngFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import request.RenderRequest
import request.Request

/** The picture the chain starts from, in place of the loaded source. */
class PictureOperation : RoxGlOperation() {
    /**
     * One texture is kept for the operation and resized in doOperation to each request's width and
     * height.
     */
    val picture by SetupInit { GlFrameBufferTexture() }
    override val estimatedMemoryConsumptionFactor = 1f
    /**
     * The same texture object is returned on every call, so assertSame can tell whether a later
     * operation passed it on untouched.
     */
    override fun doOperation(requested: RenderRequest): GlTexture {
        picture.setSize(requested.width, requested.height)
        return picture
    }
}

/** Hands out what the operations before it rendered. */
class ResultOperation : RoxGlOperation() {
    /**
     * Every new instance overwrites last, so it points at the most recently built ResultOperation,
     * which the tests read after the first render.
     */
    init {
        last = this
    }

    override val estimatedMemoryConsumptionFactor = 1f
    /**
     * doOperation may return null, while renderedBefore uses the non-null request for the source
     * texture.
     */
    override fun doOperation(requested: RenderRequest): GlTexture? = sourceTextureAsRequestedOrNull(requested)
    fun renderedBefore(requested: RenderRequest) = sourceTextureAsRequested(requested)

    companion object {
        // The field lives in the companion, so it is shared by every test in the same class
        // loader.
        var last: ResultOperation? = null
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OverlayAndWatermarkTest {

    @Test
    fun overlayAndWatermarkSetRunTheirOperationsAgain() {
        val stateHandler = loadedStateHandler(400, 300)
        val operator = RoxOperator(stateHandler, true)
        var renderRequests = 0
        operator.setCallback(object : RoxOperator.RenderCallback {
            override fun onRendered() {
                renderRequests++
            }
        })
        // The watermark operation sits between the picture and the result, so ResultOperation
        // receives whatever the watermark step produced.
        operator.setOperations(PictureOperation::class.java, RoxWatermarkOperation::class.java, ResultOperation::class.java, RoxScreenOperation::class.java)
        val overlaySettings = stateHandler[OverlaySettings::class]
        stateHandler[LayerListSettings::class].addLayer(overlaySettings)
        overlaySettings.layer.onAttached()
        // The first render builds the operations, which sets ResultOperation.last.
        onGlThread { operator.render(true) }
        val request = Request.POOL.obtain().also {
            it.setPreviewMode(false)
            // A non-preview request covering the whole 400x300 image.
            it.applyRegion(CropRect.obtain(0, 0, 400, 300))
        }
        val result = ResultOperation.last!!
        val picture = onGlThread { result.renderedBefore(request) }

        // The overlay is a layer: its new image has the screen operation run again.
        var before = renderRequests
        overlaySettings.overlayAsset = OverlayConfig("overlay", ImageSource.create(Uri.fromFile(pngFile(64, 64))), BlendMode.MULTIPLY, 1f)
        // The counter only rises through onRendered, so a higher count shows that a render
        // followed the overlay change.
        assertTrue(renderRequests > before)
        assertTrue((overlaySettings.layer as OverlayGlLayer).hasContent())

        // Without a watermark the picture passes through; with one it is drawn over a copy.
        assertSame(picture, onGlThread { result.renderedBefore(request) })
        before = renderRequests
        stateHandler[WatermarkSettings::class].image = ImageSource.create(Uri.fromFile(pngFile(100, 50)))
        assertTrue(renderRequests > before)
        // Once a watermark image is set, the result is a different texture object.
        assertNotSame(picture, onGlThread { result.renderedBefore(request) })
    }

    @Test
    fun aScaledPreviewRequestIsNotServedFromTheUnscaledCache() {
        val operator = RoxOperator(loadedStateHandler(400, 300), true)
        operator.setOperations(PictureOperation::class.java, ResultOperation::class.java)
        onGlThread { operator.render(true) }
        val result = ResultOperation.last!!
        val request = Request.POOL.obtain().also {
            it.setPreviewMode(true)
            it.applyRegion(CropRect.obtain(0, 0, 400, 300))
        }
        // An unscaled preview request of the 400x300 region comes back 400 wide.
        assertEquals(400, onGlThread { result.requestSourceAsTexture(request) }.width)
        request.setScale(2f)
        // A scale of 2 gives 400 / 2 = 200, so a reused 400-wide texture would fail here.
        assertEquals(200, onGlThread { result.requestSourceAsTexture(request) }.width)
    }
}
