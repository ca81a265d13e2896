/*
 * Applies an export configuration to the editor's save settings. applyOn checks
 * settingsList.config and fills PhotoEditorSaveSettings for PESDK or VideoEditorSaveSettings for
 * VESDK. Each branch catches NoClassDefFoundError, so a missing editor module is skipped rather
 * than thrown. Both branches follow the same order: output mode from force, then destination from
 * filename through setExportPath, then the format fields. Formats that Android does not support
 * are logged and replaced by a nearby supported one instead of failing.
 */
package ly.img.android.sdk.config

import android.net.Uri
import android.util.Log

import kotlin.math.roundToInt

import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputMode
import ly.img.android.pesdk.backend.model.constant.OutputImageFormat
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * Every field except force is nullable, and a null image, video or filename leaves the matching
 * save settings as they were.
 */
data class Export(
    var force: Boolean = false,
    var filename: String? = null,
    var image: Image? = null,
    var video: Video? = null,
    var serialization: Serialization? = null
) {
    fun applyOn(settingsList: SettingsList) {
        try {
            if (settingsList.config == EditorType.PESDK) {
                (settingsList.getSettings(PhotoEditorSaveSettings::class.java) as PhotoEditorSaveSettings).apply {
                    // force picks EXPORT_ALWAYS; otherwise EXPORT_IF_NECESSARY is used.
                    outputMode = if (force) OutputMode.EXPORT_ALWAYS else OutputMode.EXPORT_IF_NECESSARY

                    // The safe call skips the extension entirely when filename is null, so its
                    // useTempOutput fallback is not reached from here and the current output
                    // target stays.
                    filename?.setExportPath(this)
                    image?.apply {
                        quality?.let {
                            // quality is treated as a fraction and scaled to the integer JPEG
                            // quality, e.g. 0.857 becomes 85.7 and rounds to 86.
                            jpegQuality = (it.toFloat() * 100).roundToInt()
                        }

                        format?.let {
                            // The when is exhaustive over ImageFormat: TIFF falls back to PNG and
                            // HEIF falls back to JPEG, each with a warning.
                            setImageExportFormat(when(it) {
                                ImageFormat.IMAGE_JPEG -> OutputImageFormat.JPEG
                                ImageFormat.IMAGE_PNG -> OutputImageFormat.PNG
                                ImageFormat.IMAGE_TIFF -> {
                                    Log.w("ConfigLoader", "image.format TIFF not supported on Android fallback to PNG.")
                                    OutputImageFormat.PNG
                                }
                                ImageFormat.IMAGE_HEIF -> {
                                    Log.w("ConfigLoader", "image.format HEIF not supported on Android fallback to JPEG.")
                                    OutputImageFormat.JPEG
                                }
                            })
                        }
                    }
                }
            }
        } catch (e: java.lang.NoClassDefFoundError) {
            // Ignored when the required SDK classes are missing
        }

        try {
            if (settingsList.config == EditorType.VESDK) {
                (settingsList.getSettings(VideoEditorSaveSettings::class.java) as VideoEditorSaveSettings).apply saveSettings@{
                    outputMode = if (force) OutputMode.EXPORT_ALWAYS else OutputMode.EXPORT_IF_NECESSARY

                    filename?.setExportPath(this)

                    video?.apply {
                        bitRate?.let {
                            // The label is required because inside video.apply a plain bitRate
                            // would resolve to the Video field, so this@saveSettings writes the
                            // save settings' bit rate instead.
                            this@saveSettings.bitRate = it.toInt()
                        }

                        codec?.let {
                            // H264 and HEVC both produce VIDEO_MP4, with HEVC logging a warning;
                            // VP8 has its own export format.
                            setExportFormat(when (it) {
                                VideoCodec.H264 -> ExportFormat.VIDEO_MP4
                                VideoCodec.HEVC -> {
                                    Log.w("ConfigLoader", "video.codec HEVC not supported on Android fallback to H264.")
                                    ExportFormat.VIDEO_MP4
                                }
                                VideoCodec.VP8 -> ExportFormat.VIDEO_VP8
                            })
                        }

                        format?.let {
                            when (it) {
                                // The container format only produces a log message and never
                                // changes the save settings; the container follows from the codec
                                // chosen above.
                                VideoFormat.VIDEO_MP4 -> Unit
                                VideoFormat.VIDEO_QUICKTIME -> {
                                    Log.w(
                                        "ConfigLoader",
                                        "video.format quicktime container not supported on Android fallback to MP4."
                                    )
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: java.lang.NoClassDefFoundError) {
            // Ignored when the required SDK classes are missing
        }
    }

    companion object {
        fun String?.setExportPath(config: SaveSettings) {
            this?.run {
                when {
                    contains("content://") -> {
                        Uri.parse(this).let { config.setOutputToUri(it) }
                    }
                    contains("file://") -> {
                        Uri.parse(this).let { config.setOutputToUri(it) }
                    }
                    else -> {
                        substringAfter("://").let {
                            val path = it.substringBeforeLast("/")
                            val name = it.substringAfterLast("/")
                            config.setOutputFolderAndName(path,name)
                        }
                    }
                }
            } ?: config.useTempOutput()
        }
    }
}
