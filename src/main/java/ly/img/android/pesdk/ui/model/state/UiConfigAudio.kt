/*
 * Parcelable settings for the audio UI. The quick option list defaults to three groups built by
 * CanvasActionCategory.addGroups: a delete icon, a play/pause drawable, and an empty group. The
 * audio track list lives in a private delegated property and is exposed only through a read-only
 * getter, so callers change its items but never replace the list. The feature counts as enabled
 * only when AUDIO is supported, and the settings never report themselves as revertible.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import datasource.DataSourceIdItemList

import ly.img.android.Feature
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.CanvasActionCategory
import ly.img.android.pesdk.ui.panels.item.DrawableItem
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.IdItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.utils.DataSourceArrayList

import uiresources.ColorOption
import uiresources.ConfigConstants

/**
 * Every property goes through DefaultPropertyDelegate, and both lists use
 * RevertStrategy.PRIMITIVE.
 */
open class UiConfigAudio @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * A list of items which should be displayed in the quick menu.
     */
    var quickOptionList: DataSourceArrayList<IdItem> by DefaultPropertyDelegate(
        DataSourceArrayList<IdItem>().also { quickOptions ->
            CanvasActionCategory.addGroups(
                list = quickOptions,
                groups = listOf(
                    listOf(
                        IconItem(
                            1,
                            ColorOption.optionLabel,
                            ImageSource.create(ConfigConstants.imgly_icon_delete)
                        )
                    ),
                    listOf(
                        DrawableItem(
                            0,
                            ColorOption.optionLabel,
                            ImageSource.create(ConfigConstants.imgly_icon_play_pause_option)
                        )
                    ),
                    emptyList()
                )
            )
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Kept private so the list instance cannot be reassigned from outside; it starts empty.
     */
    private var audioTrackListsValue: DataSourceIdItemList<PanelItem> by DefaultPropertyDelegate(
        DataSourceIdItemList<PanelItem>(),
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    val audioTrackLists: DataSourceIdItemList<PanelItem>
        get() {
            // Returns the stored instance itself, so setItems changes the list held in these
            // settings.
            return audioTrackListsValue
        }

    /**
     * Sets the items of the audio track list.
     *
     * @param value the items to show
     */
    fun setAudioTrackItems(vararg value: IdItem) {
        // The vararg is spread into a list; with no arguments an empty list is passed.
        audioTrackLists.setItems(listOf(*value))
    }

    /**
     * Final, so subclasses cannot decouple the enabled state from Feature.AUDIO support.
     */
    final override fun isFeatureEnabled() = isFeatureSupported(Feature.AUDIO)

    override fun isRevertible(): Boolean {
        // Reports false regardless of the revert strategies given to the delegates above.
        return false
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone() = super.clone()

    companion object {
        @field:JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigAudio> {
            // Restores the settings from the parcel through the constructor.
            override fun createFromParcel(source: Parcel): UiConfigAudio {
                return UiConfigAudio(source)
            }

            override fun newArray(size: Int): Array<UiConfigAudio?> {
                return arrayOfNulls(size)
            }
        }
    }
}
