/*
 * An abstract panel item for filter categories; both constructors pass straight to PanelItem, one
 * from values, one from a Parcel.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A folder of the filter tool's list.
 */
abstract class AbstractFilterCategory : PanelItem {

  constructor(id: String, name: String?, thumbnailSource: ImageSource?) : super(id, name, thumbnailSource)

  protected constructor(parcel: Parcel) : super(parcel)
}
