/*
 * Checks that an EditorSDKResult is read back intact from the intent its ResultBuilder produces,
 * after a round trip through a Parcel. The URIs, the editor type and a settings value must all
 * come back. An intent not made by the builder must throw InvalidResultException.
 */
package ly.img.android.pesdk.backend.model

import android.content.Intent
import android.net.Uri
import android.os.Parcel
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.state.CropMaskSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EditorSDKResultTest {

    @Test
    fun resultBuiltByBuilderIsReadBackFromTheIntent() {
        val handler = StateHandler(null, object : SettingsList(EditorType.PESDK) {})
        handler[CropMaskSettings::class].radius = 12
        val source = Uri.parse("file:///sdcard/DCIM/in.jpg")
        val exported = Uri.parse("file:///sdcard/DCIM/out.jpg")

        val builder = EditorSDKResult.ResultBuilder(EditorSDKResult.ResultStatus.EXPORT_DONE)
        builder.product = EditorType.PESDK
        // The dump carries the radius of 12 set above, which the last assertion reads back from
        // the received intent.
        builder.settingsList = handler.createSettingsListDump()
        builder.sourceUri = source
        builder.resultUri = exported

        // The intent reaches the calling activity through a parcel.
        val parcel = Parcel.obtain()
        builder.intent.writeToParcel(parcel, 0)
        // Rewinding to the start is needed before reading back what was just written.
        parcel.setDataPosition(0)
        val received = Intent.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        val result = EditorSDKResult(received)
        assertEquals(exported, result.getResultUri())
        assertEquals(source, result.sourceUri)
        assertEquals(EditorType.PESDK, result.settingsList.config)
        assertEquals(12, (result.settingsList.getSettings(CropMaskSettings::class.java) as CropMaskSettings).radius)
    }

    @Test(expected = EditorSDKResult.InvalidResultException::class)
    fun intentNotBuiltAsResultIsRejected() {
        // An intent holding only a result URI extra is not enough to count as a built result.
        EditorSDKResult(Intent().putExtra(EditorSDKResult.ExtraKeyNames.resultUriName, Uri.EMPTY))
    }
}
