package ly.img.android.pesdk.backend

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import ly.img.android.EditorType
import ly.img.android.opengl.canvas.GlNode
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** A PNG file of the given size. */
fun pngFile(width: Int, height: Int): File = File.createTempFile("image", ".png").also { file ->
    file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/**
 * A photo editor state with a [width] x [height] photo loaded as the editor does once it shows,
 * so the crop knows the image size; the stage has the photo's size.
 */
fun loadedStateHandler(width: Int, height: Int): StateHandler {
    val stateHandler = StateHandler(RuntimeEnvironment.getApplication(), object : SettingsList(EditorType.PESDK) {})
    stateHandler[LoadSettings::class].sourceUri = Uri.fromFile(pngFile(width, height))
    stateHandler[LoadState::class]
    stateHandler[EditorShowState::class].setStageSize(0, 0, width, height).markReady()
    val transformSettings = stateHandler[TransformSettings::class]
    idleUntil { !transformSettings.exportSize.isEmpty }
    return stateHandler
}

/** Runs the main looper until [condition] holds (at most 30 s). */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** Runs [block] on a GL thread and gives its result. */
fun <T> onGlThread(block: () -> T): T {
    var result: Result<T>? = null
    val done = CountDownLatch(1)
    GlNode.runOnGlThread(Runnable {
        result = runCatching(block)
        done.countDown()
    })
    done.await(10, TimeUnit.SECONDS)
    return result!!.getOrThrow()
}
