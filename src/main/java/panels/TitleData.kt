package panels

import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.model.config.ConfigAsset

/** The title a tool shows while it is open, by the tool's id. */
class TitleData(id: String, @StringRes val title: Int) : ConfigAsset(id) {

    override val configType: Class<*>
        get() = TitleData::class.java
}
