package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * Video export settings kept on top of SaveSettings. A bitRate and exportFrameRate of -1, a null
 * bitsPerPixel and an empty export size are the defaults.
 */
open class VideoEditorSaveSettings @JvmOverloads constructor(parcel: Parcel? = null) :
    SaveSettings(parcel) {

    /**
     * Get the used Bitrate in Bit/s
     */
    var bitRate: Int by defaultProperty<VideoEditorSaveSettings, Int>(-1, RevertStrategy.NONE)

    /**
     * Get the used Bits per pixel, or null
     */
    var bitsPerPixel: Float? by defaultProperty<VideoEditorSaveSettings, Float?>(null, RevertStrategy.NONE)

    /**
     * Get the size in pixel of the export video
     */
    var exportSize: ImageSize by defaultProperty<VideoEditorSaveSettings, ImageSize>(DEFAULT_EXPORT_SIZE, RevertStrategy.NONE)

    /**
     * Get the I-Frame Interval in seconds of the export process
     */
    var iFrameIntervalInSeconds: Int by defaultProperty<VideoEditorSaveSettings, Int>(2, RevertStrategy.NONE)

    /**
     * Returns true if the fast trim may be used.
     *
     * @return true if fast trim is allowed
     */
    var allowFastTrim: Boolean by defaultProperty<VideoEditorSaveSettings, Boolean>(false, RevertStrategy.NONE)

    /**
     * Returns true for always allow to write out the original video Rotation and orientation into the metadata.
     */
    var allowOrientationMatrixMetadata: Boolean by defaultProperty<VideoEditorSaveSettings, Boolean>(
        false,
        RevertStrategy.NONE
    )

    /**
     * Returns the used frame rate. So the output video will have this amount of Frames per Second.
     *
     * @return return the amount of video frames per Second
     */
    var exportFrameRate: Int by defaultProperty<VideoEditorSaveSettings, Int>(-1, RevertStrategy.NONE)

    /**
     * Sets the export format.
     */
    fun setExportFormat(exportFormat: ExportFormat) {
        this.exportFormat = exportFormat
    }

    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val DEFAULT_EXPORT_SIZE: ImageSize = ImageSize.EMPTY

        @JvmField
        val CREATOR: Parcelable.Creator<VideoEditorSaveSettings> = object : Parcelable.Creator<VideoEditorSaveSettings> {

            // Restoring goes through the parcel constructor, the same path the other settings
            // classes here use.
            override fun createFromParcel(source: Parcel): VideoEditorSaveSettings {
                return VideoEditorSaveSettings(source)
            }

            override fun newArray(i: Int): Array<VideoEditorSaveSettings?> {
                return arrayOfNulls(i)
            }
        }
    }
}
