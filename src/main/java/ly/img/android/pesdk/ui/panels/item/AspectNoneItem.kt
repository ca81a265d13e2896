package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

/**
 * The entry of the crop aspects that stands for none of the listed aspects: a crop that matches
 * none of them (UiConfigAspect's tool visibility says when it shows).
 */
class AspectNoneItem : AssetItemData {

  constructor() : super("imgly_crop_none")

  private constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AspectNoneItem> = object : Parcelable.Creator<AspectNoneItem> {
      override fun createFromParcel(source: Parcel) = AspectNoneItem(source)
      override fun newArray(size: Int) = arrayOfNulls<AspectNoneItem>(size)
    }
  }
}
