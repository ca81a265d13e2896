package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ConfigAsset
import registry.ConfigMap

/**
 * A [StickerItem] with an [id], the key of the config asset or tool it stands for.
 */
abstract class PanelItem : StickerItem, IdItem {

  final override val id: String

  constructor(id: String, name: String?, thumbnailSource: ImageSource?) : super(name, thumbnailSource) {
    this.id = id
  }

  constructor(id: String, @StringRes nameRes: Int, thumbnailSource: ImageSource?) : super(nameRes, thumbnailSource) {
    this.id = id
  }

  protected constructor(parcel: Parcel) : super(parcel) {
    id = parcel.readString()!!
  }

  /** The config asset of this entry: the one of [configMap] with the entry's id. */
  @Suppress("UNCHECKED_CAST")
  open fun <T : ConfigAsset> getData(configMap: ConfigMap): T? = configMap.findById(id) as T?

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeString(id)
  }

  override fun equals(other: Any?) = other != null && other.javaClass == javaClass && (other as PanelItem).id == id

  override fun hashCode() = id.hashCode()
}
