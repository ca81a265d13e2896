package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import exif.DefaultExifWriter
import exif.ExifMode
import ly.img.android.pesdk.backend.model.constant.OutputImageFormat
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

open class PhotoEditorSaveSettings @JvmOverloads constructor(parcel: Parcel? = null) : SaveSettings(parcel) {

  /**
   * Sets the EXIF mode of the new image
   *
   * @see ExifMode
   */
  private val exifModeDelegate = DefaultPropertyDelegate<ExifMode>(
    DefaultExifWriter(),
    ExifMode::class.java,
    RevertStrategy.NONE,
    canBeSaved = true
  )

  var exifMode: ExifMode by exifModeDelegate

  /**
   * Returns the quality setting of the exported image.
   */
  private val jpegQualityDelegate = DefaultPropertyDelegate(
    80,
    Int::class.javaObjectType,
    RevertStrategy.NONE,
    canBeSaved = true,
    propertyDispatchKeys = arrayOf("AbstractSaveSettings.JPEG_QUALITY")
  )
  var jpegQuality: Int by jpegQualityDelegate

  public override fun clone(): Any {
    return super.clone()
  }

  /**
   * Sets the export format to the one of the given image format.
   *
   * @param imageExportFormat chosen format for the resulting image
   */
  fun setImageExportFormat(imageExportFormat: OutputImageFormat) {
    // The exportFormat setter is protected in SaveSettings, so this is the public way to set it.
    exportFormat = imageExportFormat.exportFormat
  }

  companion object {
    /**
     * Parcelable creator
     */
    @JvmField
    val CREATOR: Parcelable.Creator<PhotoEditorSaveSettings> = object : Parcelable.Creator<PhotoEditorSaveSettings> {
      override fun createFromParcel(source: Parcel): PhotoEditorSaveSettings {
        return PhotoEditorSaveSettings(source)
      }

      override fun newArray(size: Int): Array<PhotoEditorSaveSettings?> {
        return arrayOfNulls(size)
      }
    }
  }
}
