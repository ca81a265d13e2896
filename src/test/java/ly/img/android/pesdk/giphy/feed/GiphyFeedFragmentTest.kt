/*
 * Tests the GIF sticker feed as it appears inside the editor's sticker tool. openFeed starts the
 * editor with a configured sticker category, opens the sticker tool and clicks the category entry.
 * It then returns the one GiphyFeedFragment that the click added and keeps the editor for later
 * checks. recycler lays the list out in a tall frame so that titles can read a bound holder for
 * every adapter position. The tests cover the trending list on open, a debounced search with an
 * empty result, a missing key, and adding a chosen sticker as a layer.
 */
package ly.img.android.pesdk.giphy.feed

import ly.img.android.pesdk.ui.click
import ly.img.android.pesdk.ui.indexOf
import ly.img.android.pesdk.ui.openTool
import ly.img.android.pesdk.ui.startEditor
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.panels.StickerToolPanel
import ly.img.android.pesdk.ui.panels.item.CustomStickerItem
import ly.img.android.sdk.config.ConfigLoader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The GIF sticker feed, opened as the GIF category of the editor's sticker tool. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GiphyFeedFragmentTest {

    /**
     * Set by openFeed; a test must call openFeed before reading it.
     */
    private lateinit var editor: EditorActivity

    /**
     * Advances the main looper clock by millis and runs the tasks that fall due; with 0 it runs
     * only what is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Opens the editor configured with a sticker category naming the GIF feed, whose provider gives
     * [provider] (the key, the rating), then the sticker tool from the main menu and the GIF category.
     */
    private fun openFeed(provider: Map<String, Any>): GiphyFeedFragment {
        val category = mapOf("identifier" to "imgly_sticker_category_giphy", "provider" to provider)
        // The configuration map is read and applied to the SettingsList before the editor
        // launches.
        editor = startEditor { ConfigLoader.readFrom(mapOf("sticker" to mapOf("categories" to arrayListOf(category)))).applyOn(this) }

        val panel = editor.openTool(StickerToolPanel.TOOL_ID)
        val categories = panel.toolView!!.findViewById<RecyclerView>(R.id.imgly_list_view)
        // Clicks the first CustomStickerItem in the category list; if there is none, indexOf gives
        // -1 and click fails its assertion.
        click(categories, categories.indexOf { it is CustomStickerItem })
        return editor.supportFragmentManager.fragments.filterIsInstance<GiphyFeedFragment>().single()
    }

    private fun GiphyFeedFragment.recycler(): RecyclerView = requireView().findViewById<RecyclerView>(R.id.recycler).apply {
        measure(0, 0)
        // Measures with zero specs, then lays out at 500 by 5000. findViewHolderForAdapterPosition
        // returns null for a position without a laid-out holder, and titles would then fail on its
        // cast.
        layout(0, 0, 500, 5000)
    }

    private fun GiphyFeedFragment.titles() = (0 until adapter.itemCount).map {
        (recycler().findViewHolderForAdapterPosition(it) as GiphyFeedAdapter.StickerHolder).sticker!!.title
    }

    private fun GiphyFeedFragment.type(text: String) = requireView().findViewById<EditText>(R.id.searchBox).setText(text)

    @Test
    fun feedOpensWithTrendingStickers() {
        assertEquals(
            listOf("Red Heart", "Yellow Sun", "Orange Star", "Pink Flower", "Blue Square", "Green Triangle", "Purple Diamond", "Black Bomb"),
            openFeed(mapOf("apiKey" to "key")).titles()
        )
    }

    @Test
    fun queryShowsMatchingStickersAfterTheDebounceAndNoneShowsTheEmptyView() {
        val feed = openFeed(mapOf("apiKey" to "key"))
        feed.type("love")
        // 400 ms after typing, the adapter still holds the 8 trending stickers. 100 ms later only
        // the two matches remain, so the search fires between 400 and 500 ms.
        idle(400)
        assertEquals(8, feed.adapter.itemCount)
        idle(100)
        assertEquals(listOf("Red Heart", "Pink Flower"), feed.titles())

        // A query with no match empties the adapter and shows the empty view, with the query
        // quoted in its text.
        feed.type("zebra")
        idle(500)
        assertEquals(0, feed.adapter.itemCount)
        val view = feed.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.emptyView).visibility)
        assertEquals("No stickers found for \"zebra\".", view.findViewById<TextView>(R.id.emptyText).text.toString())
    }

    @Test
    fun missingApiKeyShowsItsToastAndLoadsNothing() {
        // The provider names only a rating, so no API key reaches the feed.
        val feed = openFeed(mapOf("rating" to "g"))
        assertEquals("No API key for the GIF sticker service is set.", ShadowToast.getTextOfLatestToast())
        assertEquals(0, feed.adapter.itemCount)
    }

    @Test
    fun chosenStickerIsAddedAsStickerLayer() {
        val feed = openFeed(mapOf("apiKey" to "key"))
        // Position 1 is the second trending sticker; its GIF asset becomes the source of the
        // single image sticker layer.
        feed.recycler().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle(1000)
        val layers = editor.stateHandler[LayerListSettings::class].layerSettingsList
        val sticker = layers.filterIsInstance<ImageStickerLayerSettings>().single().currentSticker()
        assertEquals(ImageSource.create(Uri.parse("file:///android_asset/giphy/yellow_sun.gif")), sticker.stickerSource)
    }
}
