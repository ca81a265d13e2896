/*
 * Defines an option item with an Int id whose image comes from a drawable resource or an
 * ImageSource, plus an enabled flag and a layout fixed at construction. onBind pushes the enabled
 * flag onto every view of the bound item. The flag and the layout are parcelled after the
 * superclass data, in the order the parcel constructor reads them.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import uiresources.ItemLayouts
import ly.img.android.pesdk.backend.decoder.ImageSource
import uiutils.ViewUtils

/**
 * Defines a [OptionItem] with a drawable to use
 *
 * @param id The key(or id) this item holds
 * @param name The name of the item (eg. shown in the list)
 */
open class DrawableItem: OptionItem {

  /**
   * Changing this through setEnabled reaches the views only on the next onBind.
   */
  private var enabled: Boolean

  protected fun getEnabled() = enabled

  /**
   * Wraps the drawable resource in an ImageSource and forwards to the String-name constructor.
   */
  constructor(id: Int, drawable: Int, enabled: Boolean = true, layout: Int = ItemLayouts.DEFAULT)
      : this(id, "", ImageSource.create(drawable), enabled, layout)

  /**
   * Here the name is a resource id, and the call is routed to the Int-name ImageSource
   * constructor.
   */
  constructor(id: Int, nameRes: Int, drawable: Int, enabled: Boolean = true, layout: Int = ItemLayouts.DEFAULT)
      : this(id, nameRes, ImageSource.create(drawable), enabled, layout)

  constructor(id: Int, name: String, imageSource: ImageSource, enabled: Boolean, layout: Int) :
      super(id, name, imageSource) {
    this.enabled = enabled
    this.layout = layout
  }

  constructor(id: Int, nameRes: Int, imageSource: ImageSource, enabled: Boolean = true, layout: Int = ItemLayouts.DEFAULT) :
      super(id, nameRes, imageSource) {
    this.enabled = enabled
    this.layout = layout
  }


  override fun getLayout(): Int {
    return layout
  }
  /**
   * This is constant, so drawable items are never selectable.
   */
  override val isSelectable: Boolean
    get() = false

  open fun setEnabled(enabled: Boolean) {
    this.enabled = enabled
  }

  /**
   * Every view under the item, not only the root, becomes non-focusable and takes the current
   * enabled flag.
   */
  override fun onBind(item: View) {
    super.onBind(item)
    ViewUtils.forEachView(item) {
      it.isFocusable = false
      it.isEnabled = getEnabled()
    }
  }

  /**
   * @suppress
   */
  protected constructor(parcel: Parcel) : super(parcel) {
    // Any stored value other than 1 reads as disabled. writeToParcel only ever writes 1 or 0.
    this.enabled = parcel.readInt() == 1
    this.layout = parcel.readInt()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    // The Boolean is stored as an Int, for example enabled = true is written as 1, and it comes
    // before the layout to match the read order.
    dest.writeInt(if (enabled) 1 else 0)
    dest.writeInt(layout)
  }

  override fun describeContents() = 0

  /**
   * Defines a custom used to Parcelize the [DrawableItem]
   *
   * @suppress
   */
  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<DrawableItem> = object : Parcelable.Creator<DrawableItem> {
      /**
       * @suppress
       */
      override fun createFromParcel(source: Parcel): DrawableItem = DrawableItem(source)

      /**
       * @suppress
       */
      override fun newArray(size: Int): Array<DrawableItem?> = arrayOfNulls(size)
    }
  }
  /**
   * Every constructor assigns this exactly once. getLayout returns it unchanged.
   */
  private val layout: Int
}
