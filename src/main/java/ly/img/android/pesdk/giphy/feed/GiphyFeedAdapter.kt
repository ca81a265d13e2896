package ly.img.android.pesdk.giphy.feed

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import customsticker.StickerSelectionListener
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.giphy.data.GiphySticker

/**
 * The grid of GIF stickers: each cell shows its sticker's GIF through [imageLoader] in cells of
 * [aspectRatio] (width to height). A tapped sticker goes to the sticker fragment showing the grid.
 */
class GiphyFeedAdapter(
    private val imageLoader: RequestManager,
    private val aspectRatio: Float
) : PagingDataAdapter<GiphySticker, GiphyFeedAdapter.StickerHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = StickerHolder(StickerView(parent.context))

    override fun onBindViewHolder(holder: StickerHolder, position: Int) {
        val sticker = getItem(position) ?: return
        holder.sticker = sticker
        imageLoader.load(Uri.parse(sticker.url)).into(holder.view)
        holder.view.contentDescription = sticker.title
    }

    inner class StickerHolder(val view: StickerView) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var sticker: GiphySticker? = null

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val chosen = sticker ?: return
            (FragmentManager.findFragment<androidx.fragment.app.Fragment>(v) as? StickerSelectionListener)
                ?.onStickerSelected(ImageSource.create(Uri.parse(chosen.url)))
        }
    }

    /** A cell as wide as its column and as high as the aspect ratio gives. */
    inner class StickerView(context: Context) : AppCompatImageView(context) {
        init {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            scaleType = ScaleType.FIT_CENTER
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            setMeasuredDimension(width, (width / aspectRatio).toInt())
        }
    }
}
