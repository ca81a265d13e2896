package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import cameraconfig.CameraFacing
import cameraconfig.FlashMode
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings of the camera screen: the camera and flash it starts with, and whether a picture goes
 * on to the editor.
 */
open class CameraSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** The camera the screen starts with. */
    var cameraFacing: CameraFacing by defaultProperty(CameraFacing.BACK, RevertStrategy.NONE)

    /** The flash mode the screen starts with. */
    var flashMode: FlashMode by defaultProperty(FlashMode.AUTO, RevertStrategy.NONE)

    private var editorEnabledValue: Boolean by defaultProperty(true, RevertStrategy.NONE)

    /**
     * True if a taken or picked image is opened in the editor; otherwise it is returned at once.
     */
    fun isEditorEnabled(): Boolean = editorEnabledValue

    fun setEditorEnabled(enabled: Boolean) {
        editorEnabledValue = enabled
    }

    /**
     * Puts the starting camera and flash mode into the [CameraState].
     */
    fun applyDefaults() {
        obtainSettings(CameraState::class.java).also {
            it.setCameraFacing(cameraFacing)
            it.setFlashModeSetting(flashMode)
        }
    }

    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CameraSettings> = object : Parcelable.Creator<CameraSettings> {
            override fun createFromParcel(source: Parcel) = CameraSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<CameraSettings?>(size)
        }
    }
}
