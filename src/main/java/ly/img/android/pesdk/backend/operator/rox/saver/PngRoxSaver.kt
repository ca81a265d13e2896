/*
 * Exports the edited image as a single PNG in one chunk. startExport fixes the output size and
 * opens the stream. processChunk then waits until the cropped and transformed source texture is
 * available, draws it through the PNG preparation program into a framebuffer of that size, reads
 * the pixels back into a bitmap and compresses it into the stream. finishingExport only drops the
 * stream reference.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.net.Uri
import geometry.CropRect
import conversion.toPixels
import java.io.OutputStream
import javax.microedition.khronos.opengles.GL10
import programs.GlProgramPreparePNGData
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.encoder.EncoderHolder
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.utils.MathUtils

class PngRoxSaver(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {

  private val showState by lazy { stateHandler.obtainSettings(EditorShowState::class.java) }
  private val transformSettings by lazy { stateHandler.obtainSettings(TransformSettings::class.java) }
  private val saveState by lazy { stateHandler.obtainSettings(EditorSaveState::class.java) }
  /**
   * Marked enabled, so this framebuffer is also rebuilt whenever the setup blocks are
   * re-initialised.
   */
  private val prepareTexture by SetupInit(true) {
    GlFrameBufferTexture().apply {
      setFilter(GL10.GL_NEAREST)
    }
  }
  private val colorShiftGlProgram by SetupInit(true) {
    GlProgramPreparePNGData()
  }

  private var outputStream: OutputStream? = null
  private var exportWidth: Int = 0
  private var exportHeight: Int = 0

  /**
   * Whole crop region at scale 1 in one request, so a single step finishes the export.
   */
  override fun processChunk(step: Int): ChunkResult {
    // Transform the viewport by the cropping rect
    val viewportToRender = transformSettings.getCropRect(CropRect.obtain())
    // request the whole view for each tile
    val transformation = transformSettings.obtainTransformation()
    val gpuTexture = requestTile(viewportToRender, 1f, transformation)
    transformation.recycle()
    viewportToRender.recycle()
    if (gpuTexture == null) {
      return ChunkResult.INIT_PHASE
    }
    updatePreviewTexture(gpuTexture)
    // Sizing happens before bind, so the framebuffer matches the pixel buffer read back below.
    prepareTexture.setSize(exportWidth, exportHeight)

    try {
      prepareTexture.bind(true, 0)

      colorShiftGlProgram.apply {
        prepare()
        setSource(gpuTexture)
        draw()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      prepareTexture.unbind()
    }
    // use closes the stream after writing. With no output URI, the image is rendered but nothing
    // is written.
    outputStream?.use {
      val bitmap = Bitmap.createBitmap(
        prepareTexture.readRawTextureData().pixels,
        exportWidth, exportHeight,
        Bitmap.Config.ARGB_8888
      )
      // PNG is lossless, so the quality value 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
      bitmap.recycle()
    }
    return ChunkResult.DONE
  }

  override fun startExport() {

    // Without an explicit export size, the image rect is fitted into bounds clamped to
    // GlTexture.maxSize on each side. For example, 8000×4000 with a maxSize of 4096 gives bounds
    // of 4096×4000.
    val imageRect = CropRect.obtain(showState.getImageRect())
    val scaleModelRect = CropRect.obtainFitted(
      imageRect.width,
      imageRect.height,
      MathUtils.min(imageRect.width, GlTexture.maxSize.toFloat()),
      MathUtils.min(imageRect.height, GlTexture.maxSize.toFloat())
    )

    if (!transformSettings.exportSize.isEmpty) {
      exportWidth = transformSettings.exportSize.width
      exportHeight = transformSettings.exportSize.height
    } else {
      exportWidth = scaleModelRect.width.toPixels()
      exportHeight = scaleModelRect.height.toPixels()
    }

    scaleModelRect.recycle()
    imageRect.recycle()

    // Without an output URI, outputStream stays null.
    val outputUri: Uri = saveState.outputUri ?: return

    outputStream = EncoderHolder.openOutputStream(outputUri)
  }

  override fun finishingExport() {
    outputStream = null
  }

  /**
   * No timing bookkeeping is needed for a single-chunk export.
   */
  override fun startChunkBench() {
  }

  override fun interruptChunkBench() {
  }
}
