package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * How the editor canvas treats its sprites.
 */
open class CanvasSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * If true, a newly added sprite is selected at once and the tool that added it closes.
     */
    var isAutoSelectSprites: Boolean by defaultProperty(true, RevertStrategy.NONE, "CanvasSettings.AUTO_SELECT_SPRITES")

    /**
     * If true, a sprite is dragged without selecting it first, and one finger no longer pans the
     * canvas.
     */
    var isMoveSpritesWithoutSelection: Boolean by defaultProperty(false, RevertStrategy.NONE, "CanvasSettings.MOVE_SPRITES_WITHOUT_SELECTION")

    /**
     * True when a new layer is only added, without selecting it, so the adding tool stays open for
     * more. That is the case whenever sprites are not selected automatically.
     */
    val isAddLayerAllowed: Boolean
        get() = !isAutoSelectSprites

    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CanvasSettings> = object : Parcelable.Creator<CanvasSettings> {
            override fun createFromParcel(source: Parcel) = CanvasSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<CanvasSettings?>(size)
        }
    }
}
