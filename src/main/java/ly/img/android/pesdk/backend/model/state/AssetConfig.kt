package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The settings that hold the editor's config assets. The asset registry itself comes with the
 * config assets (issue 4); this part is what the SettingsList needs.
 */
open class AssetConfig @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AssetConfig> = object : Parcelable.Creator<AssetConfig> {
            override fun createFromParcel(source: Parcel): AssetConfig = AssetConfig(source)

            override fun newArray(size: Int): Array<AssetConfig?> = arrayOfNulls(size)
        }
    }
}
