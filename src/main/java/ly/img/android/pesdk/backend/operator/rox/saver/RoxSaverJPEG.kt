/*
 * Exports the edited image as a JPEG in one of two ways, chosen in startExport by the output size.
 * If either side is under 64 pixels, one tile is rendered into a Bitmap and compressed into a temp
 * file, and finishingExport then merges that file with the source's EXIF into the output.
 * Otherwise the crop is split into a grid of chunks: native code writes a JPEG header, each
 * processChunk call renders one chunk and streams its pixels straight into the output, and
 * finishingExport writes the end marker. The calls must run in order: startExport, processChunk
 * for steps 0 to chunkCount - 1, then finishingExport. All three share the grid fields, scale,
 * cropRect and outputStream.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.media.ExifInterface
import android.opengl.GLES20
import geometry.CropRect
import gl.GlUtils
import programs.ColorShiftProgram
import programs.GlProgramShapeDraw
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.Decoder
import ly.img.android.pesdk.backend.encoder.EncoderHolder
import ly.img.android.pesdk.backend.exif.ExifTags
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.utils.UriUtils
import memory.availableMemory
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Worker implementation which saves an jpeg image with the PhotoEditor.
 */
class RoxSaverJPEG(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {


  //region State
  private val transformSettings: TransformSettings by lazy { this.stateHandler.obtainSettings(TransformSettings::class.java) }
  private val photoEditorSaveSettings: PhotoEditorSaveSettings by lazy { this.stateHandler.obtainSettings(PhotoEditorSaveSettings::class.java) }
  private val saveState: EditorSaveState by lazy { this.stateHandler.obtainSettings(EditorSaveState::class.java) }
  private val progressState: ProgressState by lazy { this.stateHandler.obtainSettings(ProgressState::class.java) }
  private val showState: EditorShowState by lazy { this.stateHandler.obtainSettings(EditorShowState::class.java) }
  private val loadSettings: LoadSettings by lazy { stateHandler.obtainSettings(LoadSettings::class.java) }
  //endRegion

  private val prepareTexture: GlFrameBufferTexture by SetupInit(true) {
    // The chunk render target that the native reader takes pixels from; nearest filtering samples
    // it without interpolation.
    GlFrameBufferTexture().also {
      it.setFilter(
        GLES20.GL_NEAREST
      )
    }
  }

  /**
   * Shape placed at the current chunk's position inside the crop, used to draw that chunk onto the
   * preview.
   */
  private val previewChunkRect: GlRect by SetupInit(true, ::GlRect)
  private val previewTexture: GlFrameBufferTexture by SetupInit(true) {
    GlFrameBufferTexture().also {
      it.setFilter(
        GLES20.GL_LINEAR
      )
    }
  }
  private val colorShiftGlProgram: ColorShiftProgram by SetupInit(true) { ColorShiftProgram() }
  private val shapeDraw: GlProgramShapeDraw by SetupInit(true) { GlProgramShapeDraw() }

  /**
   * Scratch buffer passed to every native call.
   */
  private val chunkBuffer = ByteArray(8192)

  /**
   * Grid layout set in startExport: the number of columns and rows, and each chunk's size in
   * output pixels.
   */
  private var columns = 0
  private var rows = 0
  private var chunkWidth = 0
  private var chunkHeight = 0

  /**
   * Source units per output pixel; for example, a crop 4000 wide exported 2000 wide gives 2.0.
   */
  private var scale = 1f

  private var chunkCount = 0

  /**
   * Set in startExport, so processChunk can't run before it.
   */
  private lateinit var cropRect: CropRect

  private var imageWidth = 0
  private var imageHeight = 0

  private var jpegQuality = 0

  /**
   * In tiled mode this is the final destination; in bitmap mode it writes to tempFile.
   */
  private lateinit var outputStream: OutputStream
  private var useBitmapExport = false
  private var tempFile: File? = null

  /**
   * Maps a step to a row-major grid cell in source units. With columns = 3, step 4 gives row 1,
   * column 1. The rectangle isn't clamped, so cells in the last row or column can reach past the
   * crop edge.
   */
  private fun chunkCropRect(iterationStep: Int): CropRect {
    val y = iterationStep / columns
    val x = iterationStep % columns
    val chunkWidth = chunkWidth * scale
    val chunkHeight = chunkHeight * scale
    val left = cropRect.left + (x * chunkWidth)
    val top = cropRect.top + (y * chunkHeight)
    val right = left + chunkWidth
    val bottom = top + chunkHeight

    return CropRect.obtain(left, top, right, bottom)
  }

  override fun startChunkBench() {

  }

  override fun interruptChunkBench() {

  }

  override fun startExport() {
    // Must run before writeHeader and the other external calls.
    loadNativeLibrary()
    cropRect = transformSettings.getCropRect(CropRect.obtain())

    val maxPixelCount = availableMemory() / 5

    // Maximum chunk side length derived from the maximum texture size
    val maxTextureSize = GlTexture.maxSize
    // For a maximum texture size of 4096: sqrt(4096² / 2) ≈ 2896.3, floor gives 2896, and halving
    // gives 1448.
    val maxTextureSide = floor(sqrt((maxTextureSize.toDouble() * maxTextureSize) / 2)) / 2

    jpegQuality = photoEditorSaveSettings.jpegQuality

    if (!transformSettings.exportSize.isEmpty) {
      imageWidth = transformSettings.exportSize.width
      imageHeight = transformSettings.exportSize.height
      // The height reuses this width-based scale.
      scale = cropRect.width.roundToInt() / imageWidth.toFloat()
    } else {
      imageWidth = cropRect.width.roundToInt()
      imageHeight = cropRect.height.roundToInt()
      scale = 1f
    }

    useBitmapExport = !(imageWidth >= 64 && imageHeight >= 64)
    if (useBitmapExport) {
      columns = 1
      rows = 1
      chunkWidth = imageWidth
      chunkHeight = imageHeight
    } else {
      // Columns are set so no chunk is wider than maxTextureSide, with at least 3; width 6000 /
      // 1448 ≈ 4.14 gives 5.
      columns = ceil(imageWidth / maxTextureSide).toInt().coerceAtLeast(3)
      // Rows are set so a chunk's 4-bytes-per-pixel share fits maxPixelCount, with at least 3;
      // 6000×4000×4 = 96,000,000 over a budget of 20,000,000 gives 5.
      rows = ceil((imageWidth * imageHeight * 4.0) / maxPixelCount).toInt().coerceAtLeast(3)
      chunkHeight = ceil(imageHeight / rows.toFloat()).toInt()
      if (imageWidth % 8 == 0) {
        chunkWidth = ceil(imageWidth / columns.toFloat()).toInt()
        // Rounds up to a multiple of 8; 1334 % 8 = 6, so 2 is added, giving 1336.
        chunkHeight += (8 - (chunkHeight % 8)) % 8
      } else {
        chunkWidth = ceil(imageWidth / columns.toFloat()).toInt()
        // Rounds up to a multiple of 64; 1334 % 64 = 54, so 10 is added, giving 1344. If that
        // exceeds maxTextureSide, one 64 step is taken back.
        chunkHeight += (64 - (chunkHeight % 64)) % 64

        if (chunkHeight > maxTextureSide) {
          chunkHeight -= 64
        }

        // A changed chunk height may need fewer or more rows to cover the image, so the row count
        // is recomputed from the new height.
        if (chunkHeight * rows != imageHeight) {
          // With height 4000 and chunkHeight 1344, rows becomes ceil(2.98) = 3.
          rows = ceil(imageHeight / chunkHeight.toFloat()).toInt()
        }
      }
    }

    chunkCount = rows * columns

    if (!useBitmapExport) {
      val headerTempFile = createTempFile()

      // Native code writes the JPEG header for the full image and the chunk geometry into the temp
      // file.
      FileOutputStream(headerTempFile).use { fileOutputStream ->
        writeHeader(
          fileOutputStream,
          chunkBuffer,
          imageWidth,
          imageHeight,
          chunkWidth,
          chunkHeight,
          jpegQuality
        )
      }

      FileInputStream(headerTempFile).use { headerStream ->

        // ExifInterface.TAG_ORIENTATION
        val exifTool = photoEditorSaveSettings.exifMode
        // Normal orientation tells viewers to apply no further rotation to the exported pixels.
        exifTool[ExifTags.ExifTag.ORIENTATION] = ExifInterface.ORIENTATION_NORMAL.toShort()

        @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "UNNECESSARY_NOT_NULL_ASSERTION")
        val outputStream = EncoderHolder.OutputStreamProvider.openOutputStream(
          saveState.outputUri!!
        ) ?: return

        // Kept open past this block for processChunk and finishingExport; only the header and
        // source streams are closed here.
        this.outputStream = outputStream

        Decoder.getInputStream(loadSettings.sourceUri).use { exifToolSrcStream ->
          exifTool.writeExif(exifToolSrcStream, headerStream, this.outputStream, false)
        }
      }

      // The header is already copied into the output, so the temp file is no longer needed.
      headerTempFile.delete()

    } else {
      // The compressed Bitmap goes here first, because the EXIF merge in finishingExport needs the
      // finished JPEG as its input.
      tempFile = createTempFile()
      outputStream = FileOutputStream(tempFile)
    }
  }

  override fun processChunk(iterationStep: Int): ChunkResult {
    val chunkRect: CropRect = chunkCropRect(iterationStep)
    val transformation = transformSettings.obtainTransformation()
    // A null tile means the source isn't ready yet; the preview shape is still updated, and
    // INIT_PHASE is returned without any progress.
    val srcTexture = requestTile(chunkRect, scale, transformation)
    transformation.recycle()

    // Draw raw image from the editor as preview for the user.
    val previewChunkRect = this.previewChunkRect
    // The rect is normalised before setShape and recycled right after, so it isn't used again
    // below.
    chunkRect.sort()
    previewChunkRect.setShape(chunkRect, null, cropRect)
    chunkRect.recycle()

    if (srcTexture == null) {
      return ChunkResult.INIT_PHASE
    }

    if (useBitmapExport) {
      // The single chunk is drawn at output size and compressed in one step, so this path finishes
      // on its first tile.
      prepareTexture.drawTexture(srcTexture, imageWidth, imageHeight)
      val bitmap = prepareTexture.toBitmap()
      bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, outputStream)
      return ChunkResult.DONE
    }

    val prepareTexture = this.prepareTexture
    // We swap the texture height and width here
    prepareTexture.setSize(chunkHeight, chunkWidth)

    try {
      // Errors are only printed, so the read below still runs even if this draw failed.
      prepareTexture.bind(true, 0)

      val colorShiftGlProgram = colorShiftGlProgram
      colorShiftGlProgram.prepare()
      colorShiftGlProgram.setTexture(srcTexture)

      colorShiftGlProgram.draw()
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      prepareTexture.unbind()
    }

    val previewTexture = this.previewTexture
    // The preview target covers the whole stage, and each chunk is drawn at its own place within
    // it.
    previewTexture.setSize(showState.getStageWidth(), showState.getStageHeight())

    try {
      previewTexture.bind(false, 0)

      val previewChunkRect = this.previewChunkRect
      val shapeDraw = shapeDraw
      previewChunkRect.enable(shapeDraw)
      shapeDraw.setTexture(srcTexture)
      previewChunkRect.draw()
      previewChunkRect.disable()
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      previewTexture.unbind()
    }

    // Step 0 of 5 chunks reports 1 of 5.
    progressState.reportProgress(0, iterationStep + 1, chunkCount)
    updatePreviewTexture(previewTexture)

    // Rebinding makes the native read take pixels from the chunk's framebuffer.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, prepareTexture.framebufferId)
    // Stretch the viewport to the chunkRect
    prepareTexture.projection.setSize(prepareTexture.width, prepareTexture.height)


    // Blocks until all queued GL commands complete, so the chunk is fully rendered before it is
    // read.
    GLES20.glFinish()
    readChunkInSwappedOrder(outputStream, chunkBuffer)
    GlUtils.check()

    // Unbind the framebuffer
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    prepareTexture.projection.reset()

    // With 9 chunks, step 8 returns DONE.
    return if (iterationStep < (chunkCount - 1)) {
      ChunkResult.PROCESSING
    } else {
      ChunkResult.DONE
    }
  }

  override fun finishingExport() {
    if (useBitmapExport) {
      // Closing first puts all compressed bytes in tempFile before it is read back below.
      outputStream.close()
      // ExifInterface.TAG_ORIENTATION
      val exifTool = photoEditorSaveSettings.exifMode
      exifTool[ExifTags.ExifTag.ORIENTATION] = ExifInterface.ORIENTATION_NORMAL.toShort()

      @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "UNNECESSARY_NOT_NULL_ASSERTION")
      val outputStream = EncoderHolder.OutputStreamProvider.openOutputStream(
        saveState.outputUri!!
      ) ?: return

      // The temp JPEG is merged with the source's EXIF into the real output; the final flag is
      // true here, unlike the tiled path.
      outputStream.use { outputStream ->
        FileInputStream(tempFile).use { headerStream ->
          @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "UNNECESSARY_NOT_NULL_ASSERTION")
          Decoder.getInputStream(loadSettings.sourceUri).use { exifToolSrcStream ->
            exifTool.writeExif(exifToolSrcStream, headerStream, outputStream, true)
          }
        }
      }

      val loadUri = loadSettings.sourceUri
      @Suppress("SENSELESS_COMPARISON")
      if (loadUri != null) {
        // The source is removed only after its EXIF has been copied into the output.
        UriUtils.deleteUri(loadUri)
      }

      tempFile?.delete()
    } else {
      // Native code ends the JPEG stream after the last chunk; flush and close then finalise the
      // output.
      writeEOF(outputStream, chunkBuffer)
      outputStream.flush()
      outputStream.close()

      val loadUri = loadSettings.sourceUri
      @Suppress("SENSELESS_COMPARISON")
      if (loadUri != null) {
        // The source is deleted only after every chunk has been rendered from it.
        UriUtils.deleteUri(loadUri)
      }
    }
  }

  /**
   * Implemented in the native-jpeg library, so loadNativeLibrary must have run before any of these
   * are called.
   */
  private external fun readChunkInSwappedOrder(outputStream: OutputStream, chunkBuffer: ByteArray)
  private external fun writeEOF(outputStream: OutputStream, chunkBuffer: ByteArray)
  private external fun writeHeader(
    outputStream: OutputStream,
    chunkBuffer: ByteArray,
    imageWidth: Int,
    imageHeight: Int,
    chunkWidth: Int,
    chunkHeight: Int,
    jpegQuality: Int
  )

  companion object {
    // The lazy delegate loads the library on first access only.
    private val nativeLibraryLoader by lazy {
      System.loadLibrary("native-jpeg")
    }

    private fun loadNativeLibrary() {
      // Reading the property triggers the one-time load.
      nativeLibraryLoader
    }
  }
}
