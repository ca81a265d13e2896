package exif

import ly.img.android.pesdk.backend.exif.ExifTags
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable

/**
 * How EXIF data gets into an exported JPEG. Tag values set here replace those of the source.
 */
abstract class ExifMode : Serializable {

    abstract operator fun set(tag: ExifTags.ExifTag, value: Short)

    /**
     * Writes [jpeg] (a whole JPEG or only its header) to [out], with the EXIF data of [source]
     * where it has some. [out] is closed afterwards only with [closeOutput], because the chunked
     * export keeps writing image data to it.
     */
    abstract fun writeExif(source: InputStream?, jpeg: InputStream, out: OutputStream, closeOutput: Boolean)
}
