package ly.img.android.pesdk.giphy.feed

import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import customsticker.StickerSelectionListener
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.activity.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GiphyFeedFragmentTest {

    private fun openFeed(apiKey: String?, rating: String? = null): GiphyFeedFragment {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        activity.stateHandler!![GiphySettings::class].also {
            it.apiKey = apiKey
            it.rating = rating
        }
        val fragment = GiphyFeedFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun GiphyFeedFragment.titles(): List<String> {
        val recycler = requireView().findViewById<RecyclerView>(R.id.recycler)
        recycler.measure(0, 0)
        recycler.layout(0, 0, 500, 5000)
        return (0 until adapter.itemCount).map {
            (recycler.findViewHolderForAdapterPosition(it) as GiphyFeedAdapter.StickerHolder).sticker!!.title
        }
    }

    private fun GiphyFeedFragment.type(text: String) = requireView().findViewById<EditText>(R.id.searchBox).setText(text)

    @Test
    fun feedOpensWithTrendingStickers() {
        val feed = openFeed("key")
        assertEquals(
            listOf("Red Heart", "Yellow Sun", "Orange Star", "Pink Flower", "Blue Square", "Green Triangle", "Purple Diamond", "Black Bomb"),
            feed.titles()
        )
    }

    @Test
    fun ratingLeavesOutStickersRatedAboveIt() {
        assertEquals(listOf("Red Heart", "Yellow Sun", "Orange Star", "Pink Flower"), openFeed("key", "g").titles())
    }

    @Test
    fun queryShowsMatchingStickersAfterTheDebounceAndNoneShowsTheEmptyView() {
        val feed = openFeed("key")
        feed.type("love")
        idle(400)
        assertEquals(8, feed.adapter.itemCount)
        idle(100)
        assertEquals(listOf("Red Heart", "Pink Flower"), feed.titles())

        feed.type("zebra")
        idle(500)
        assertEquals(0, feed.adapter.itemCount)
        val view = feed.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.emptyView).visibility)
        assertEquals("No stickers found for \"zebra\".", view.findViewById<TextView>(R.id.emptyText).text.toString())
    }

    @Test
    fun tappedStickerGoesToThePanel() {
        val feed = openFeed("key")
        val chosen = ArrayList<ImageSource>()
        feed.setPanel(object : StickerSelectionListener {
            override fun onStickerSelected(source: ImageSource) {
                chosen.add(source)
            }
        })
        feed.titles()
        feed.requireView().findViewById<RecyclerView>(R.id.recycler).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(listOf(ImageSource.create(Uri.parse("file:///android_asset/giphy/yellow_sun.gif"))), chosen)
    }

    @Test
    fun missingApiKeyShowsItsToastAndLoadsNothing() {
        val feed = openFeed(null)
        assertEquals("No API key for the GIF sticker service is set.", ShadowToast.getTextOfLatestToast())
        assertEquals(0, feed.adapter.itemCount)
    }
}
