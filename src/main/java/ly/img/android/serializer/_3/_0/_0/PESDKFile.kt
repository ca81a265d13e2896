package ly.img.android.serializer._3._0._0

import ly.img.android.pesdk.backend.model.config.SemVersion
import ly.img.android.serializer._3.type.obj
import ly.img.android.serializer._3.type.objects
import ly.img.android.serializer._3.type.required
import ly.img.android.serializer._3.type.string

/**
 * A saved edit: its format version, where it was made, the input image it may carry, the assets
 * it brings along and its operations (those of unknown type are left out).
 */
class PESDKFile(val version: SemVersion, data: Map<String, Any?>) {
    val meta = data.obj("meta")?.let(::PESDKFileMeta)
    val image = data.obj("image")?.let(::Image)
    val assetLibrary = data.obj("assetLibrary")?.let(::AssetLibrary)
    val operations: List<PESDKFileOperation> = data.objects("operations").mapNotNull(PESDKFileOperation::read)

    /** The file's operation of type [T], null if it has none. */
    inline fun <reified T : PESDKFileOperation> getOperation(): T? = operations.firstOrNull { it is T } as T?

    /** The input image, base64 encoded. */
    class Image(data: Map<String, Any?>) {
        val data = data.string("data")
    }

    class AssetLibrary(data: Map<String, Any?>) {
        val assets = data.obj("assets")?.let(::Assets)
    }

    class Assets(data: Map<String, Any?>) {
        val stickers = data["stickers"]?.let { data.objects("stickers").map(::Sticker) }
        val resolvables = data["resolvables"]?.let { data.objects("resolvables").map(::Resolvable) }
    }

    /** A sticker the file brings along, with its image (base64 encoded) when it has one. */
    class Sticker(data: Map<String, Any?>) {
        val identifier = data.required("identifier", Map<String, Any?>::string)
        val raster = data.obj("raster")?.let(::Image)
    }

    /** An asset that the resolver named by [resolverId] makes from the data. */
    class Resolvable(private val data: Map<String, Any?>) {
        val resolverId = data.required("resolverId", Map<String, Any?>::string)

        fun getDataAsMap(): Map<String, Any?> = data.obj("data") ?: emptyMap()
    }
}
