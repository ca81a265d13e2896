package ly.img.android.sdk.config

/**
 * Whether the edit is exported as a serialization too, and as what.
 */
class Serialization {
  var enabled: Boolean? = null
  var exportType: SerializationExportType? = null
}
