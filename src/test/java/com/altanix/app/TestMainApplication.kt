package com.altanix.app

import android.app.Activity
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCrypto
import android.media.MediaFormat
import android.net.Uri
import android.os.Bundle
import android.view.Surface
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer

/**
 * MainApplication on the device, the part Robolectric has no device for. Robolectric takes this class
 * for the manifest's MainApplication where a test names no application (ExampleRun and runners
 * like it), so the app starts with it as from the launcher: the device's media codecs (AVC and
 * AAC, each an encoder and a decoder: Robolectric's media shadows code and mux them), and a window
 * that gives each surface view it shows its surface, as the window of a device does.
 */
class TestMainApplication : MainApplication() {
    override fun onCreate() {
        super.onCreate()
        registerDeviceCodecs()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            // The surfaces come once the window shows the activity, and go when it is hidden.
            override fun onActivityResumed(activity: Activity) {
                activity.window.decorView.post { surfaceViews(activity.window.decorView).forEach { view ->
                    shadowOf(view).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(view.holder) }
                } }
            }
            override fun onActivityStopped(activity: Activity) = surfaceViews(activity.window.decorView).forEach { view ->
                shadowOf(view).fakeSurfaceHolder.callbacks.forEach { it.surfaceDestroyed(view.holder) }
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    private fun surfaceViews(view: View): List<SurfaceView> = when (view) {
        is SurfaceView -> listOf(view).filter { it.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { surfaceViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        /**
         * The device's codecs: an AVC and an AAC encoder and decoder (the app lists them once a
         * process); [onVideoEncoder] gets the format the AVC encoder is set up with.
         */
        fun registerDeviceCodecs(onVideoEncoder: (MediaFormat) -> Unit = {}) {
            val video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 4096, 4096)
            val audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2)
            codec("c2.device.avc.encoder", video, true)
            ShadowMediaCodec.addEncoder("c2.device.avc.encoder", ShadowMediaCodec.CodecConfig(1024, 1024, object : ShadowMediaCodec.CodecConfig.Codec {
                override fun process(input: ByteBuffer, output: ByteBuffer) { output.put(input) }
                override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) = onVideoEncoder(format)
            }))
            codec("c2.device.avc.decoder", video, false)
            codec("c2.device.aac.encoder", audio, true)
            codec("c2.device.aac.decoder", audio, false)
        }

        /**
         * Puts a clip on the device: [file] with a video track of [width]x[height] at 10 fps and its
         * sound, [seconds] long (Robolectric's media extractor reads the tracks registered for a
         * file, not the file).
         */
        fun putVideo(file: File, width: Int, height: Int, seconds: Long): Uri {
            val video = Uri.fromFile(file.apply { writeBytes(ByteArray(64)) })
            val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), video, null)
            ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height).apply {
                setLong(MediaFormat.KEY_DURATION, seconds * 1_000_000L)
                setInteger(MediaFormat.KEY_FRAME_RATE, 10)
            }, ByteArray(64))
            ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2).apply {
                setLong(MediaFormat.KEY_DURATION, seconds * 1_000_000L)
            }, ByteArray(4096) { 7 })
            return video
        }

        private fun codec(name: String, format: MediaFormat, isEncoder: Boolean) = ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(isEncoder).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(isEncoder).apply {
                    if (format.getString(MediaFormat.KEY_MIME)!!.startsWith("video/")) setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatSurface))
                }.build()
            ).build()
        )
    }
}
