package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import extrafonts.ExtraFontPack
import fonts.FontPack
import ly.img.android.pesdk.backend.model.config.ConfigAsset
import ly.img.android.pesdk.backend.model.config.CropAspect
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.text_design.layout.BlocksCondensedTextDesign
import ly.img.android.pesdk.backend.text_design.layout.BlocksTextDesign
import ly.img.android.pesdk.backend.text_design.layout.BoldBlockTextDesign
import ly.img.android.pesdk.backend.text_design.layout.BoldSimpleTextDesign
import ly.img.android.pesdk.backend.text_design.layout.CelebrateDarkTextDesign
import ly.img.android.pesdk.backend.text_design.layout.CelebrateSimpleTextDesign
import ly.img.android.pesdk.backend.text_design.layout.CelebrateTextDesign
import ly.img.android.pesdk.backend.text_design.layout.ClassicTextDesign
import ly.img.android.pesdk.backend.text_design.layout.EqualWidthFatTextDesign
import ly.img.android.pesdk.backend.text_design.layout.EqualWidthTextDesign
import ly.img.android.pesdk.backend.text_design.layout.LightTextDesign
import ly.img.android.pesdk.backend.text_design.layout.MixedTextDesign
import ly.img.android.pesdk.backend.text_design.layout.OutlinedTextDesign
import ly.img.android.pesdk.backend.text_design.layout.SemiConnectedTextDesign
import ly.img.android.pesdk.backend.text_design.layout.SharedTextDesign
import ly.img.android.pesdk.backend.text_design.layout.StackedTextDesign
import registry.ConfigMap

/**
 * The editor's config assets (fonts, filters, stickers, frames...), found by their type and id.
 * They travel with the SettingsList and are not part of the undo history.
 */
open class AssetConfig @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Starts with the assets the editor's default lists name: the crop aspects of UiConfigAspect
     * (each with its turned form), the designs of UiConfigTextDesign and the fonts of the font
     * packs (files `fonts/<id>.ttf`), which the designs, the text tool and the smart stickers use.
     */
    private val assets: ArrayList<ConfigAsset> by DefaultPropertyDelegate(
        arrayListOf(
            CropAspect.FREE_CROP, CropAspect("imgly_crop_1_1", 1, 1),
            CropAspect("imgly_crop_16_9", 16, 9), CropAspect("imgly_crop_9_16", 9, 16),
            CropAspect("imgly_crop_4_3", 4, 3), CropAspect("imgly_crop_3_4", 3, 4),
            CropAspect("imgly_crop_3_2", 3, 2), CropAspect("imgly_crop_2_3", 2, 3),
            BlocksTextDesign(), OutlinedTextDesign(), LightTextDesign(), EqualWidthTextDesign(), MixedTextDesign(),
            CelebrateTextDesign(), StackedTextDesign(), SemiConnectedTextDesign(), SharedTextDesign(),
            BoldBlockTextDesign(), CelebrateDarkTextDesign(), ClassicTextDesign(), BoldSimpleTextDesign(),
            BlocksCondensedTextDesign(), CelebrateSimpleTextDesign(), EqualWidthFatTextDesign()
        ).apply {
            (FontPack.getFontPack() + ExtraFontPack.getFontPack()).mapTo(this) {
                FontConfig(it.id, Uri.parse("file:///android_asset/fonts/${it.id}.ttf"))
            }
        },
        ArrayList::class.java, RevertStrategy.NONE, false
    )

    /**
     * Adds the assets; an asset whose type and id are already known replaces the known one only
     * if [overwrite] is set.
     */
    @Synchronized
    fun addAsset(overwrite: Boolean, vararg newAssets: ConfigAsset) {
        for (asset in newAssets) {
            val index = assets.indexOfFirst { it.configType == asset.configType && it.id == asset.id }
            if (index < 0) {
                assets.add(asset)
            } else if (overwrite) {
                assets[index] = asset
            }
        }
    }

    /**
     * Adds the assets that are not known yet.
     */
    fun addAsset(vararg newAssets: ConfigAsset) = addAsset(false, *newAssets)

    /**
     * The asset of the given type (or a subtype) with the id, or null.
     */
    @Synchronized
    fun <T : ConfigAsset> getAssetById(type: Class<T>, id: String): T? =
        assets.firstOrNull { type.isInstance(it) && it.id == id }?.let { type.cast(it) }

    /**
     * The assets of the given type (or a subtype) by their ids.
     */
    @Synchronized
    fun getAssetMap(type: Class<out ConfigAsset>): ConfigMap =
        ConfigMap(type).also { map -> assets.forEach { if (type.isInstance(it)) map.add(it) } }

    /**
     * Adds the asset that the resolver registered under [resolverId] (see [resolvers]) makes from
     * [data]; without such a resolver no asset is added.
     */
    fun addResolvedAsset(resolverId: String, data: Map<String, Any?>) {
        resolvers[resolverId]?.invoke(data)?.let { addAsset(it) }
    }

    public override fun clone(): Any = super.clone()

    companion object {
        /** Makers of assets from the data a saved edit gives, by resolver id. */
        @JvmField
        val resolvers = HashMap<String, (Map<String, Any?>) -> ConfigAsset?>()

        @JvmField
        val CREATOR: Parcelable.Creator<AssetConfig> = object : Parcelable.Creator<AssetConfig> {
            override fun createFromParcel(source: Parcel): AssetConfig = AssetConfig(source)

            override fun newArray(size: Int): Array<AssetConfig?> = arrayOfNulls(size)
        }
    }
}
