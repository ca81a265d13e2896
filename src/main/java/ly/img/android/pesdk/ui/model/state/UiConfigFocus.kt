/*
 * Holds the focus tool's settings: one option list of five FocusItem entries created with ids 0 to
 * 4 in that order. The list is stored through defaultProperty with RevertStrategy.PRIMITIVE in
 * ImglySettings, which also takes the optional Parcel that CREATOR passes in when rebuilding an
 * instance.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.FocusItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * This Class is holding the entire configuration for the PESDK focus ui
 *
 * @param parcel A optional Parcel
 */
@Suppress("unused")
class UiConfigFocus @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Declared var, so the whole list can be replaced as well as edited in place.
     */
    var optionList: DataSourceArrayList<FocusItem> by defaultProperty(
        DataSourceArrayList<FocusItem>().apply {
            add(FocusItem(0))
            add(FocusItem(1))
            add(FocusItem(2))
            add(FocusItem(3))
            add(FocusItem(4))
        },
        RevertStrategy.PRIMITIVE
    )

    public override fun clone(): Any = super.clone()

    companion object {
        /**
         * The creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFocus> = object : Parcelable.Creator<UiConfigFocus> {
            override fun createFromParcel(source: Parcel) = UiConfigFocus(source)
            override fun newArray(size: Int): Array<UiConfigFocus?> = arrayOfNulls(size)
        }
    }
}
