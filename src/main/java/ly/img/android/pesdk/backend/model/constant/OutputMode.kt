package ly.img.android.pesdk.backend.model.constant

/**
 * When the editor renders a file on "done".
 */
enum class OutputMode {
    /** Always render and write the result. */
    EXPORT_ALWAYS,
    /** Render only if the result differs from the source (SaveSettings.requiresRendering). */
    EXPORT_IF_NECESSARY,
    /** Never render; only the settings list goes back to the caller. */
    EXPORT_ONLY_SETTINGS_LIST
}
