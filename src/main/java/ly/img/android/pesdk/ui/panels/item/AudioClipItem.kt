package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.viewholder.AudioTrackViewHolder

/**
 * A track of the audio library; its [id] is the id of its audio track asset, which gives the
 * title, artist and cover shown.
 */
open class AudioClipItem : PanelItem {

  constructor(id: String, thumbnailSource: ImageSource?) : super(id, null, thumbnailSource)

  protected constructor(parcel: Parcel) : super(parcel)

  override fun getLayout() = R.layout.imgly_list_item_audio

  override val viewHolderClass: Class<out AssetListAdapter.AdapterViewHolder<*, *>>
    get() = AudioTrackViewHolder::class.java

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AudioClipItem> = object : Parcelable.Creator<AudioClipItem> {
      override fun createFromParcel(source: Parcel) = AudioClipItem(source)
      override fun newArray(size: Int) = arrayOfNulls<AudioClipItem>(size)
    }
  }
}
