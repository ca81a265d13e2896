package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import java.util.UUID

/**
 * A sticker of a sticker category; its [id] is the id of its [ImageStickerAsset] (a random one
 * when built without an id).
 */
open class ImageStickerItem : PanelItem {

  constructor(id: String?, name: String?, thumbnailSource: ImageSource?) : super(id ?: UUID.randomUUID().toString(), name, thumbnailSource)

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ImageStickerItem> = object : Parcelable.Creator<ImageStickerItem> {
      override fun createFromParcel(source: Parcel) = ImageStickerItem(source)
      override fun newArray(size: Int) = arrayOfNulls<ImageStickerItem>(size)
    }

    /** The entry of [asset], showing the sticker image itself. */
    @JvmStatic
    fun createFromAsset(asset: ImageStickerAsset) = ImageStickerItem(asset.id, null, asset.stickerSource)
  }
}
