/*
 * Turns JSON text from any of five sources into plain Kotlin values. Every overload ends in the
 * String one, which converts the JSONObject tree recursively through toMap and toValue.
 */
package ly.img.android.serializer._3.type

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.InputStream
import java.io.Reader

/**
 * Reads a saved edit's JSON into maps (objects), lists (arrays), strings, numbers, booleans and
 * nulls. Without [readInputImage] the file's embedded input image ("image") is left out.
 */
object IMGLYJsonReader {

    /**
     * The image is still parsed first. Leaving it out returns a new map without the "image" key.
     */
    @JvmStatic
    fun readJson(input: String, readInputImage: Boolean): Map<String, Any?> =
        toMap(JSONObject(input)).let { if (readInputImage) it else it - "image" }

    @JvmStatic
    fun readJson(input: Reader, readInputImage: Boolean): Map<String, Any?> = readJson(input.readText(), readInputImage)

    /**
     * Kotlin's bufferedReader decodes as UTF-8, and readText reads to the end without closing the
     * stream.
     */
    @JvmStatic
    fun readJson(input: InputStream, readInputImage: Boolean): Map<String, Any?> = readJson(input.bufferedReader(), readInputImage)

    @JvmStatic
    fun readJson(input: ByteArray, readInputImage: Boolean): Map<String, Any?> = readJson(String(input, Charsets.UTF_8), readInputImage)

    @JvmStatic
    fun readJson(input: File, readInputImage: Boolean): Map<String, Any?> = readJson(input.readText(), readInputImage)

    /**
     * Each value is converted through toValue, so nested objects and arrays become maps and lists
     * too.
     */
    private fun toMap(json: JSONObject): Map<String, Any?> =
        json.keys().asSequence().associateWith { toValue(json.get(it)) }

    private fun toValue(value: Any?): Any? = when (value) {
        is JSONObject -> toMap(value)
        is JSONArray -> List(value.length()) { toValue(value.get(it)) }
        // JSON null becomes Kotlin null, so the readers' nullable casts such as as String? yield
        // null instead of throwing.
        JSONObject.NULL -> null
        else -> value
    }
}
