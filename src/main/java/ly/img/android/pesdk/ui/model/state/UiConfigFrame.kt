/*
 * Holds the frame tool's UI settings as parcelable ImglySettings: the frame entries, the option
 * tool entries and the canvas quick option entries, each backed by a DefaultPropertyDelegate with
 * a default value. The frame list starts empty and is filled through setFrameList, which changes
 * the existing list in place. The two other lists start pre-filled and, being var properties, can
 * be replaced as a whole. The Parcel constructor and CREATOR rebuild the settings from a parcel,
 * while the no-argument form passes a null parcel to ImglySettings.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.DrawableItem
import ly.img.android.pesdk.ui.panels.item.OptionToolItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import uibase.ConfigConstants
import uiframe.FrameResources
import datasource.DataSourceIdItemList

class UiConfigFrame @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * Private, and read-only from outside through frameList, so callers can change its contents
     * but never swap the list object itself.
     */
    private val frameListValue: DataSourceIdItemList<PanelItem> by DefaultPropertyDelegate<DataSourceIdItemList<PanelItem>>(DataSourceIdItemList<PanelItem>(), DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * List that represents the frame options
     */
    val frameList: DataSourceIdItemList<PanelItem>
        get() = frameListValue
    /**
     * List that represents the frame tool options
     */
    var optionList: DataSourceArrayList<PanelItem> by DefaultPropertyDelegate<DataSourceArrayList<PanelItem>>(
            DataSourceArrayList<PanelItem>()
            .also { arrayList ->

                arrayList.add(OptionToolItem(5, FrameResources.frame_option_5_label, ImageSource.create(ConfigConstants.frame_option_5_icon)))
                // Entries are added in the order 5, 3, 4, so list position does not follow the
                // numeric ids.
                arrayList.add(OptionToolItem(3, FrameResources.frame_option_3_label, ImageSource.create(ConfigConstants.frame_option_3_icon)))
                arrayList.add(OptionToolItem(4, FrameResources.frame_option_4_label, ImageSource.create(ConfigConstants.frame_option_4_icon)))

            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true, arrayOf(), null, null, null, null, null)
    /**
     * List that represents the canvas menu tools
     */
    var quickOptionsList: DataSourceArrayList<PanelItem> by DefaultPropertyDelegate<DataSourceArrayList<PanelItem>>(
            DataSourceArrayList<PanelItem>()
                    .also { arrayList ->

                        arrayList.add(SpaceFillItem(1))
                        // The one drawable entry sits between two SpaceFillItem(1) entries, so the
                        // default list has three entries: fill, drawable, fill.
                        arrayList.add(DrawableItem(0, FrameResources.to_front_label, ImageSource.create(ConfigConstants.imgly_icon_to_front)))
                        arrayList.add(SpaceFillItem(1))

                    },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true, arrayOf(), null, null, null, null, null)

    /**
     * Set the frame options
     *
     * @param frameList List that represents the frame options
     */
    fun setFrameList(frameList: List<*>) {
        // setItems changes the list held by the delegate, so every holder of a frameList reference
        // sees the new entries; the elements of the List<*> are not type-checked here.
        this.frameList.setItems(frameList)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFrame> = object : Parcelable.Creator<UiConfigFrame> {
            override fun createFromParcel(source: Parcel): UiConfigFrame = UiConfigFrame(source)

            override fun newArray(size: Int): Array<UiConfigFrame?> = arrayOfNulls(size)
        }
    }
}
