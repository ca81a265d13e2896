/*
 * Holds composition-mode settings: whether video clips may be added, the Intent used to pick
 * videos, and two quick option lists each built from three groups through
 * CanvasActionCategory.addGroups. Each setting is a defaultProperty with RevertStrategy.PRIMITIVE
 * on ImglySettings, which also receives the optional Parcel that CREATOR passes when rebuilding an
 * instance.
 */
package ly.img.android.pesdk.ui.model.state

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore

import resources.ColorOption
import resources.ConfigConstants

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.CanvasActionCategory
import ly.img.android.pesdk.ui.panels.item.DrawableItem
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * This Class is holding the entire configuration for the PESDK in composition mode
 *
 * @param parcel A optional Parcel
 */
@Suppress("unused")
class UiConfigComposition @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    var allowAddVideoClips: Boolean by defaultProperty(true, RevertStrategy.PRIMITIVE)

    /**
     * To access the add video intent and configuration
     */
    var addVideoIntent: Intent by defaultProperty(Intent(Intent.ACTION_PICK).apply {
        // setDataAndType sets both at once, because calling setData and setType separately would
        // clear whichever was set first.
        setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*")
        // The MIME filter is repeated as an array extra for pickers that read EXTRA_MIME_TYPES.
        putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*"))
        // Asks the picker to allow choosing several videos in one pick.
        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
    }, RevertStrategy.PRIMITIVE)

    /**
     * Customise the quick option list.
     */
    var quickOptionList: DataSourceArrayList<Any> by defaultProperty(
        DataSourceArrayList<Any>().apply {
            // Three groups: the first and third are empty, and only the middle group holds the
            // add-video item.
            CanvasActionCategory.addGroups(
                list = this,
                groups = listOf(
                    emptyList(),
                    listOf(DrawableItem(0, ColorOption.COMPOSITION_OPTION, ImageSource.create(ConfigConstants.ic_add_video_24dp))),
                    emptyList()
                )
            )
        },
        RevertStrategy.PRIMITIVE
    )

    /**
     * The trim-view variant puts a delete icon in the first group and the add-video drawable in
     * the second, with ids 3 and 2 instead of 0.
     */
    var quickOptionListTrimView: DataSourceArrayList<Any> by defaultProperty(
        DataSourceArrayList<Any>().apply {
            CanvasActionCategory.addGroups(
                list = this,
                groups = listOf(
                    listOf(IconItem(3, ColorOption.COMPOSITION_OPTION, ImageSource.create(ConfigConstants.ic_delete_24dp))),
                    listOf(DrawableItem(2, ColorOption.COMPOSITION_OPTION, ImageSource.create(ConfigConstants.ic_add_video_24dp))),
                    emptyList()
                )
            )
        },
        RevertStrategy.PRIMITIVE
    )

    /**
     * The getter has no backing field or defaultProperty, so every read returns false and it
     * cannot be set.
     */
    val isSupportedInEdit: Boolean
        get() = false

    public override fun clone(): Any = super.clone()

    companion object {
        /**
         * The creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigComposition> = object : Parcelable.Creator<UiConfigComposition> {
            override fun createFromParcel(source: Parcel) = UiConfigComposition(source)
            override fun newArray(size: Int): Array<UiConfigComposition?> = arrayOfNulls(size)
        }
    }
}
