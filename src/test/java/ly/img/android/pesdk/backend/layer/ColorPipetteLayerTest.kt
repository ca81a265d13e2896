package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MotionEvent2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ColorPipetteLayerTest {

    @Test
    fun tapPlacesThePipetteInsideTheCrop() {
        val source = File.createTempFile("source", ".png")
        source.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val stateHandler = StateHandler(RuntimeEnvironment.getApplication(), object : SettingsList(EditorType.PESDK) {})
        stateHandler[LoadSettings::class].sourceUri = Uri.fromFile(source)
        stateHandler[LoadState::class]
        val showState = stateHandler[EditorShowState::class]
        showState.setStageSize(0, 0, 400, 300)
        showState.markReady()
        val transformSettings = stateHandler[TransformSettings::class]
        val end = System.currentTimeMillis() + 10_000
        while (transformSettings.exportSize.isEmpty && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }

        val layer = ColorPipetteLayer(stateHandler)
        layer.onAttached()
        val pipette = stateHandler[ColorPipetteState::class]

        fun tap(x: Float, y: Float) {
            layer.onMotionEvent(MotionEvent2.obtain(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)))
            layer.onMotionEvent(MotionEvent2.obtain(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x, y, 0)))
        }
        tap(120f, 90f)
        assertEquals(120f, pipette.getPositionX(), 0.01f)
        assertEquals(90f, pipette.getPositionY(), 0.01f)

        // A tap outside the picture puts the pipette on its edge.
        tap(600f, -20f)
        assertEquals(399f, pipette.getPositionX(), 0.01f)
        assertEquals(0f, pipette.getPositionY(), 0.01f)
    }
}
