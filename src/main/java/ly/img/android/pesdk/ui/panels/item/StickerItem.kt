package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import bp.ItemLayouts
import ly.img.android.AppResources
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.adapter.AdapterEvent
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder

/**
 * An entry of a panel list: a name (text or a string resource, read when asked for) and a
 * thumbnail, shown with [getLayout] by a holder of [viewHolderClass].
 */
abstract class StickerItem : AdapterEvent, Parcelable {

  private var nameValue: String?

  @StringRes
  private var nameRes: Int = 0

  var name: String?
    get() = nameValue ?: nameRes.takeIf { it != 0 }?.let { AppResources.getAppResource().getString(it) }
    set(value) {
      nameValue = value
    }

  var thumbnailSource: ImageSource?

  @JvmOverloads
  constructor(name: String?, thumbnailSource: ImageSource? = null) {
    this.nameValue = name
    this.thumbnailSource = thumbnailSource
  }

  constructor(@StringRes nameRes: Int, thumbnailSource: ImageSource?) {
    this.nameValue = null
    this.nameRes = nameRes
    this.thumbnailSource = thumbnailSource
  }

  protected constructor(parcel: Parcel) {
    nameValue = parcel.readString()
    nameRes = parcel.readInt()
    thumbnailSource = parcel.readParcelable(ImageSource::class.java.classLoader)
  }

  fun hasThumbnail() = thumbnailSource != null

  @LayoutRes
  open fun getLayout(): Int = ItemLayouts.defaultLayout

  open val viewHolderClass: Class<out AssetListAdapter.AdapterViewHolder<*, *>>
    get() = DefaultViewHolder::class.java

  /** Whether a click on the entry makes it the selected one of its list. */
  open val isSelectable: Boolean
    get() = true

  /** Called with the entry's view each time it is bound. */
  open fun onBind(item: View) {}

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(nameValue)
    dest.writeInt(nameRes)
    dest.writeParcelable(thumbnailSource, flags)
  }
}
