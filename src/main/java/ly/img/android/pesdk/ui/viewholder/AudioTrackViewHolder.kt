/*
 * Shows one audio track in an asset list with its title, artist, duration, cover and a play/pause
 * icon. bindData(data) fills title and artist from the AudioTrackAsset looked up in AssetConfig,
 * and sets the item's thumbnail if it has one. createAsyncData gathers an ArtistInfo with the
 * fetched title, artist, duration and cover. bindData(data, artistInfo) then applies that info
 * over the first pass. A click on contentHolder dispatches an item click and then a selection, and
 * setSelectedState mirrors the selection on contentHolder and the play/pause icon.
 */
package ly.img.android.pesdk.ui.viewholder

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import audio.IdResources
import audio.ItemImages
import audio.StringResources
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.panels.item.AudioClipItem
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import ly.img.android.pesdk.utils.MathUtils

@Suppress("MagicNumber")
@Keep
class AudioTrackViewHolder @Keep constructor(view: View) : AssetListAdapter.AdapterViewHolder<AudioClipItem, AudioTrackViewHolder.ArtistInfo>(view), View.OnClickListener {

    private val assetConfig: AssetConfig = stateHandler.getSettings(AssetConfig::class.java) as AssetConfig

    /**
     * Decoded at most once per holder, 64 density-scaled pixels square, and only when a track
     * without a thumbnail has no cover of its own.
     */
    private val defaultCover: Bitmap? by lazy {
        ImageSource.create(ItemImages.defaultCover).getBitmap(MathUtils.roundToInt(64 * uiDensity), MathUtils.roundToInt(64 * uiDensity), true)
    }

    private val imageView: ImageSourceView? = view.findViewById<ImageSourceView>(IdResources.imageView)
    private val labelView: TextView? = view.findViewById<TextView>(IdResources.labelView)
    private val artistView: TextView? = view.findViewById<TextView>(IdResources.artistView)
    private val durationView: TextView? = view.findViewById<TextView>(IdResources.durationView)
    private val playPauseIconView: View? = view.findViewById<View>(IdResources.playPauseIcon)
    /**
     * Any sub-view missing from the layout stays null, and every use of these views below is
     * null-safe.
     */
    private val contentHolder: View? = view.findViewById<View>(IdResources.contentHolder)?.apply { setOnClickListener(this@AudioTrackViewHolder) }

    override fun onClick(v: View) {
        dispatchOnItemClick()
        dispatchSelection()
    }

    override fun setSelectedState(isSelected: Boolean) {
        contentHolder?.isSelected = isSelected
        playPauseIconView?.isEnabled = isSelected
    }

    override fun createAsyncData(data: AudioClipItem): ArtistInfo? {
        // Returns null when the item's asset is not found in the audio track asset map.
        return data.getData<AudioTrackAsset>(assetConfig.getAssetMap(AudioTrackAsset::class.java))?.run {
             ArtistInfo(
                 title = fetchTitle(),
                 artist = fetchArtist(),
                 durationInSeconds = fetchDuration(),
                 cover = imageView?.run {
                     // A cover is fetched only when there is no thumbnail and an image view
                     // exists; otherwise cover stays null and the thumbnail set in bindData stays
                     // in place.
                     if (!data.hasThumbnail())
                         fetchCover() ?: defaultCover
                     else null
                 }
             )
        }
    }

    override fun bindData(data: AudioClipItem) {
        val dataSource = data.getData<AudioTrackAsset>(assetConfig.getAssetMap(AudioTrackAsset::class.java))
        labelView?.text = dataSource?.getTitle() ?: ""
        artistView?.text = dataSource?.getArtist() ?: ""

        if (data.hasThumbnail()) {
            data.thumbnailSource?.let {
                imageView?.setImageSource(it)
            }
        }
    }

    override fun bindData(data: AudioClipItem, artistInfo: ArtistInfo) {
        super.bindData(data, artistInfo)
        labelView?.text = artistInfo.title
        artistView?.text = artistInfo.artist
        durationView?.apply {
            val duration = artistInfo.durationInSeconds.toFloat()
            // Splits whole seconds into minutes and a remainder: 125 seconds gives floor(2.08) = 2
            // minutes and 5 seconds.
            val minutes = Math.floor((duration / 60f).toDouble()).toFloat().toLong()
            val seconds = duration - (minutes * 60f)
            text = resources.getString(StringResources.durationFormat, minutes, seconds.toLong())
        }
        artistInfo.cover?.let {
            imageView?.setImageBitmap(it)
        }
    }

    data class ArtistInfo(
        val title: String,
        val artist: String,
        val durationInSeconds: Int,
        val cover: Bitmap?
    )

}
