package exif

import ly.img.android.pesdk.backend.exif.ExifTags
import java.io.DataInputStream
import java.io.EOFException
import java.io.InputStream
import java.io.OutputStream

/**
 * Copies the source's EXIF segment (APP1) into the exported JPEG, right after its start marker,
 * with the tags set here written into the first image directory. A source without EXIF (PNG,
 * stripped JPEG) gives a plain copy. Tags missing from the source directory are not added.
 */
class DefaultExifWriter : ExifMode() {

    private val values = HashMap<ExifTags.ExifTag, Short>()

    override fun set(tag: ExifTags.ExifTag, value: Short) {
        values[tag] = value
    }

    override fun writeExif(source: InputStream?, jpeg: InputStream, out: OutputStream, closeOutput: Boolean) {
        val exif = source?.let { readExifSegment(DataInputStream(it)) }?.also { applyValues(it) }
        val input = DataInputStream(jpeg)
        require(input.readUnsignedShort() == SOI) { "Not a JPEG stream" }
        out.write(SOI shr 8)
        out.write(SOI and 0xFF)
        if (exif != null) {
            val length = exif.size + 2
            out.write(byteArrayOf(0xFF.toByte(), APP1.toByte(), (length shr 8).toByte(), length.toByte()))
            out.write(exif)
        }
        input.copyTo(out)
        out.flush()
        if (closeOutput) out.close()
    }

    /** The payload of the first "Exif" APP1 segment before the image data, or null. */
    private fun readExifSegment(input: DataInputStream): ByteArray? = try {
        if (input.readUnsignedShort() != SOI) null else {
            var exif: ByteArray? = null
            while (exif == null) {
                if (input.readUnsignedByte() != 0xFF) break
                val marker = input.readUnsignedByte()
                if (marker == SOS || marker == EOI) break
                val data = ByteArray(input.readUnsignedShort() - 2)
                input.readFully(data)
                if (marker == APP1 && data.size > 14 && String(data, 0, 4, Charsets.US_ASCII) == "Exif") exif = data
            }
            exif
        }
    } catch (e: EOFException) {
        null
    }

    /** Writes the SHORT values into the matching entries of IFD0 (TIFF header after "Exif\0\0"). */
    private fun applyValues(exif: ByteArray) {
        val little = exif[TIFF] == 'I'.code.toByte()
        fun read(at: Int, bytes: Int) = (0 until bytes).fold(0) { v, i ->
            val b = exif[at + if (little) bytes - 1 - i else i].toInt() and 0xFF
            (v shl 8) or b
        }
        val ifd = TIFF + read(TIFF + 4, 4)
        if (ifd + 2 > exif.size) return
        for (i in 0 until read(ifd, 2)) {
            val entry = ifd + 2 + i * 12
            if (entry + 12 > exif.size) return
            val value = values.entries.firstOrNull { it.key.id == read(entry, 2) }?.value ?: continue
            if (read(entry + 2, 2) != TYPE_SHORT) continue
            val v = value.toInt() and 0xFFFF
            exif[entry + 8] = (if (little) v else v shr 8).toByte()
            exif[entry + 9] = (if (little) v shr 8 else v).toByte()
        }
    }

    private companion object {
        const val SOI = 0xFFD8
        const val APP1 = 0xE1
        const val SOS = 0xDA
        const val EOI = 0xD9
        const val TIFF = 6
        const val TYPE_SHORT = 3
    }
}
