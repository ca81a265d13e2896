/*
 * Checks a parsed file's "version" string and builds a PESDKFile from the same map. The extension
 * functions below read typed values from the nested maps, and every PESDKFile* class uses them.
 */
package ly.img.android.serializer._3.type

import ly.img.android.pesdk.backend.model.config.SemVersion
import ly.img.android.serializer._3._0._0.PESDKFile

/**
 * Maps a saved edit, read into maps by [IMGLYJsonReader], onto the [PESDKFile] models. It takes
 * the files of format version 3 (3.x.y) and refuses any other version.
 */
object FileMapper {

    @JvmStatic
    fun readFrom(data: Map<String, Any?>): PESDKFile {
        // A file without a version string is refused before any other field is read.
        val versionText = data.string("version") ?: throw IllegalArgumentException("The file has no version")
        // Each dot-separated part must be an integer, so "3.1.0" gives [3, 1, 0], while "3.1-beta"
        // throws.
        val parts = versionText.split('.').map {
            it.toIntOrNull() ?: throw IllegalArgumentException("Version \"$versionText\" is no version")
        }
        // Missing minor or patch parts become 0, so "3" reads as 3.0.0.
        val version = SemVersion(parts[0], parts.getOrElse(1) { 0 }, parts.getOrElse(2) { 0 })
        if (version.major != 3) {
            throw IllegalArgumentException("Files of version $version can't be read, only 3.x.y")
        }
        return PESDKFile(version, data)
    }
}

/**
 * These helpers give null both for an absent key and for a JSON null. A value of another type
 * throws ClassCastException.
 */
@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.obj(key: String): Map<String, Any?>? = this[key] as Map<String, Any?>?

@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.objects(key: String): List<Map<String, Any?>> =
    (this[key] as List<*>?)?.map { it as Map<String, Any?> } ?: emptyList()

/**
 * Any Number is accepted and widened, so an integer 2 in the file reads as 2.0.
 */
internal fun Map<String, Any?>.number(key: String): Double? = (this[key] as Number?)?.toDouble()

internal fun Map<String, Any?>.string(key: String): String? = this[key] as String?

internal fun Map<String, Any?>.flag(key: String): Boolean = this[key] as Boolean? ?: false

/** A value the file must have. */
internal fun <T> Map<String, Any?>.required(key: String, read: Map<String, Any?>.(String) -> T?): T =
    read(key) ?: throw IllegalArgumentException("The file misses \"$key\"")
