package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.string

/** Where the file was made; an unknown platform reads as null. */
class PESDKFileMeta(data: Map<String, Any?>) {
    val platform = data.string("platform")?.let { name -> Platform.values().firstOrNull { it.name.equals(name, true) } }

    enum class Platform { ANDROID, IOS, WEB }
}
