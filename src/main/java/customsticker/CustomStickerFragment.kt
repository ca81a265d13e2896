package customsticker

import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A fragment the sticker tool shows for a custom sticker category. A sticker chosen in it goes to
 * the panel set with [setPanel]; [refresh] (the panel closes) clears what the fragment kept.
 */
open class CustomStickerFragment : Fragment(), StickerSelectionListener {

    private var panel: StickerSelectionListener? = null

    /** Loads images into views for as long as this fragment lives. */
    val imageLoader: RequestManager
        get() = Glide.with(this)

    fun setPanel(panel: StickerSelectionListener) {
        this.panel = panel
    }

    fun refresh() {
        onClear()
    }

    /**
     * Clears what the fragment kept for its next showing.
     */
    open fun onClear() {}

    override fun onStickerSelected(source: ImageSource) {
        panel?.onStickerSelected(source)
    }
}
