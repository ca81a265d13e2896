/*
 * Robolectric tests that drive the app's native modules the way the JavaScript bundle does. Each
 * call goes through JavaModuleWrapper.invoke on a module from the React context of a MainActivity
 * built for the test. present calls a module's "present", keeps the PromiseImpl it returns, builds
 * the EditorActivity from the intent MainActivity started for a result, and waits until the source
 * has loaded. After an export, the test hands the editor's result back to MainActivity itself, and
 * only then is the promise's outcome read. The sticker test feeds DataPassModule before
 * presenting, then checks the editor's sticker state, panel, dialog and emitted events.
 */
package com.altanix.app

import ly.img.android.pesdk.ui.click
import ly.img.android.pesdk.ui.settle
import android.media.MediaFormat
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.JavaModuleWrapper
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableMap
import helpers.PermissionManager
import ly.img.android.R
import ly.img.android.pesdk.backend.idleUntil
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.pngFile
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.StickerToolPanel
import ly.img.android.pesdk.ui.panels.item.StickerCategory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The editor opened from the app through the editor bridge, as the JavaScript bundle opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class EditorBridgeTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set-up MainActivity
     * and its React context.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The double bangs make construction fail if the host or its current context is missing after
     * setup, and every call below needs that context.
     */
    private val reactContext = (main.application as ReactApplication).reactHost!!.currentReactContext!!

    /**
     * The varargs become a list, so a null argument reaches the native method as null. The return
     * value is whatever the method gives back, which is a PromiseImpl for "present".
     */
    private fun call(module: String, method: String, vararg arguments: Any?) =
        JavaModuleWrapper(reactContext.getNativeModule(module)!!).invoke(method, arguments.toList())

    /** The photo editor the bridge started for [configuration], once it shows the photo. */
    private fun presentPhoto(configuration: Map<String, Any?>?) = present("RNPhotoEditorSDK", Uri.fromFile(pngFile(400, 300)), configuration)

    /**
     * Returns the editor together with the promise that "present" returned, so callers can resolve
     * it after forwarding the editor's result.
     */
    private fun present(module: String, source: Uri, configuration: Map<String, Any?>?): Pair<EditorActivity, PromiseImpl> {
        // The configuration map goes through unchanged; null means no configuration. The third
        // argument is always null here.
        val promise = call(module, "present", source.toString(), configuration, null) as PromiseImpl
        // nextStartedActivityForResult takes the intent that "present" started. If nothing was
        // started it is null and .intent throws.
        val editor = Robolectric.buildActivity(EditorActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        // A positive source width is the sign that the loaded photo or clip has been measured.
        idleUntil { editor.stateHandler[LoadState::class].getSourceSize().width > 0 }
        settle()
        return editor to promise
    }

    @Test
    fun unpaidStickerOpensThePayDialog() {
        // Both stickers point at the same 64x64 file; only their identifiers and the pay map tell
        // them apart.
        val sticker = Uri.fromFile(pngFile(64, 64)).toString()
        // The listener is added before anything else, so events the editor emits later have a
        // receiver.
        call("DataPassModule", "addListener", "ImglyRedirect")
        // Maps a sticker identifier to its pay group, here gold_sticker to "premium". free_sticker
        // is left out of the map.
        call("DataPassModule", "sendDataToMainActivity", mapOf("gold_sticker" to "premium"))
        // Pop-up title, description, button text, no image, and free trial set to true. The dialog
        // title is checked against the first of these.
        call("DataPassModule", "sendPopUpDataToMainActivity", "Go premium", "Every sticker", "Try it free", null, true)
        val stickers = mapOf("categories" to listOf(mapOf("identifier" to "pack", "name" to "Pack", "items" to listOf(
            mapOf("identifier" to "gold_sticker", "name" to "Gold", "stickerURI" to sticker),
            mapOf("identifier" to "free_sticker", "name" to "Free", "stickerURI" to sticker)))))
        val (editor, _) = presentPhoto(mapOf("sticker" to stickers))

        // single throws unless exactly one StickerCategory has the id "pack".
        val pack = editor.stateHandler[UiConfigSticker::class].stickerLists.filterIsInstance<StickerCategory>().single { it.id == "pack" }
        // Only gold_sticker turned into an UnpaidSticker, and it carries the pay group from the
        // map.
        assertEquals(listOf("premium"), pack.items.filterIsInstance<UnpaidSticker>().map { it.payGroup })
        assertEquals(listOf("free_sticker"), pack.items.filter { it !is UnpaidSticker }.map { it.id })

        editor.stateHandler[UiStateMenu::class].setToolById(StickerToolPanel.TOOL_ID)
        settle()
        val panel = editor.stateHandler[UiStateMenu::class].currentPanel
        assertTrue(panel is PaidStickerToolPanel)
        val categories = panel.toolView!!.findViewById<RecyclerView>(R.id.imgly_list_view)
        // Taps the "pack" category at its position in the category list's adapter data, which
        // fills the sticker grid.
        click(categories, (categories.adapter as AssetListAdapter).getData().indexOf(pack))
        val grid = panel.toolView!!.findViewById<RecyclerView>(R.id.imgly_sticker_grid)
        // indexOfFirst gives -1 if the grid holds no UnpaidSticker, so the click only lands if the
        // conversion above reached the grid.
        click(grid, (grid.adapter as AssetListAdapter).getData().indexOfFirst { it is UnpaidSticker })

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Go premium", dialog.findViewById<TextView>(com.altanix.app.R.id.titleTextView).text.toString())
        // single means the tap emitted exactly one event.
        val (name, data) = reactContext.emittedEvents.single()
        assertEquals("Analytics", name)
        assertEquals("screen_viewed", (data as ReadableMap).getString("studio_premium_popup"))

        // The dialog's action button is what raises MainActivity.redirectToPaywall.
        dialog.findViewById<View>(com.altanix.app.R.id.actionButton).performClick()
        assertTrue(MainActivity.redirectToPaywall)
    }

    @Test
    fun editedPhotoComesBackAsAFile() {
        // Storage permission is granted before the export, which needs it.
        shadowOf(main.application).grantPermissions(*PermissionManager.STORAGE)
        val (editor, promise) = presentPhoto(null)
        editor.findViewById<View>(R.id.imgly_button_save).performClick()
        settle()
        idleUntil { editor.isFinishing }
        // The test forwards the editor's result code and intent to MainActivity itself; the
        // promise's outcome is read only after this.
        shadowOf(main).receiveResult(editor.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)

        // getOrThrow fails the test if the promise was rejected. The "image" value is a file URI
        // whose path is opened.
        val file = File(Uri.parse((promise.outcome!!.getOrThrow() as ReadableMap).getString("image")).path!!)
        assertTrue(file.length() > 0)
    }

    /**
     * The export is capped as it starts and its video encoder is set up for the capped size, the
     * size of the file's video track. It runs to the clip's end: the file holds one encoded sample
     * for each of the 21 frames of 2 s at 10 fps (the device's encoder writes 8 bytes a frame) and the
     * clip's sound, mixed and encoded (the device's AAC codec passes the 16-bit PCM of 2 s through).
     */
    @Test
    fun videoExportIsCappedAndComesBackAsAFile() {
        shadowOf(main.application).grantPermissions(*PermissionManager.STORAGE)
        var encoderFormat: MediaFormat? = null
        // Captures the format the AVC encoder is configured with, so its width and height can be
        // checked after the export.
        TestMainApplication.registerDeviceCodecs { encoderFormat = it }
        // A 4000x3000 clip, 2 seconds long.
        val video = TestMainApplication.putVideo(File.createTempFile("video", ".mp4"), 4000, 3000, 2)
        val (editor, promise) = present("RNVideoEditorSDK", video, null)
        editor.findViewById<View>(R.id.imgly_button_save).performClick()
        val saveSettings = editor.stateHandler[VideoEditorSaveSettings::class]
        val progress = editor.stateHandler[ProgressState::class]
        var maxProgress = 0f
        // Progress is sampled on every idle check, so maxProgress keeps the highest value seen
        // before the editor finishes.
        idleUntil { maxProgress = maxOf(maxProgress, progress.progress); editor.isFinishing }
        shadowOf(main).receiveResult(editor.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        // 4000x3000 capped to 2880x2160 keeps the 4:3 ratio: 2880/2160 = 4000/3000.
        assertEquals(ImageSize(2880, 2160), saveSettings.exportSize)
        assertEquals(2880 to 2160, encoderFormat!!.getInteger(MediaFormat.KEY_WIDTH) to encoderFormat!!.getInteger(MediaFormat.KEY_HEIGHT))
        assertEquals(1f, maxProgress)

        val file = File(Uri.parse((promise.outcome!!.getOrThrow() as ReadableMap).getString("video")).path!!)
        val bytes = file.readBytes()
        // 21 frames × 8 bytes = 168 video bytes, plus 2 s × 44100 Hz × 2 channels × 2 bytes =
        // 352800 audio bytes, for 352968 in total.
        assertEquals(21 * 8 + 2 * 44100 * 2 * 2, bytes.size)
        // More non-zero bytes than the 168 video bytes could hold, so some of the audio bytes are
        // non-zero.
        assertTrue(bytes.count { it.toInt() != 0 } > 21 * 8)
    }
}
