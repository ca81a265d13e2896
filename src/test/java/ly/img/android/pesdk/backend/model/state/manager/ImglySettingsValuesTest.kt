/*
 * Tests how ImglySettings values are dumped and restored, how the CLONE_REVERT and NONE revert
 * strategies change that, and that a SettingsList written to a Parcel and read back keeps its
 * editor type and its settings' values. Settings are taken from a fresh photo editor settings
 * list, or are built directly from a test subclass.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.CropMaskSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ImglySettingsValuesTest {

    /**
     * Each call makes a new anonymous SettingsList, so no test shares settings with another.
     */
    private fun newList() = object : SettingsList(EditorType.PESDK) {}

    @Test
    fun dumpAndRestoreRoundTripTheValues() {
        val adjustments = newList().getSettingsFor(ColorAdjustmentSettings::class) as ColorAdjustmentSettings
        adjustments.contrast = 0.5f
        adjustments.gamma = 2f
        assertTrue(adjustments.isDirty())
        // The dump is taken while contrast and gamma differ from their defaults.
        val dump = adjustments.dumpValues()

        adjustments.resetAll()
        assertFalse(adjustments.isDirty())
        assertTrue(adjustments.restoreValues(dump))
        assertEquals(0.5f, adjustments.contrast, 0f)
        assertEquals(2f, adjustments.gamma, 0f)
        // Brightness was never set, so after restoring it still reads its default of 0.
        assertEquals(0f, adjustments.brightness, 0f)
    }

    /** Settings with one value of each strategy that is not a plain value. */
    class ListSettings : ImglySettings() {
        /**
         * With CLONE_REVERT the dump holds ["a"] even after "b" is added to the live list, and a
         * second restore still gives ["a"].
         */
        var items: ArrayList<String> by DefaultPropertyDelegate(arrayListOf("a"), ArrayList::class.java, RevertStrategy.CLONE_REVERT)
        /**
         * With NONE, restoring leaves the value as it was last set, so it stays 2.
         */
        var kept: Int by DefaultPropertyDelegate(1, Int::class.javaObjectType, RevertStrategy.NONE)
    }

    @Test
    fun cloneRevertDumpIsASnapshotAndNoneIsLeftAlone() {
        val settings = ListSettings()
        val dump = settings.dumpValues()
        settings.items.add("b")
        settings.kept = 2

        settings.restoreValues(dump)
        assertEquals(listOf("a"), settings.items)
        assertEquals(2, settings.kept)
        settings.items.add("c")
        // After "c" is added to the restored list, restoring the same dump again still gives
        // ["a"].
        settings.restoreValues(dump)
        assertEquals(listOf("a"), settings.items)
    }

    @Test
    fun settingsListSurvivesAParcelWithItsSettings() {
        val list = newList()
        (list.getSettingsFor(ColorAdjustmentSettings::class) as ColorAdjustmentSettings).saturation = -0.25f
        (list.getSettingsFor(CropMaskSettings::class) as CropMaskSettings).radius = 7

        val parcel = Parcel.obtain()
        list.writeToParcel(parcel, 0)
        // The read position is reset to 0 so that CREATOR reads from the start of what was
        // written.
        parcel.setDataPosition(0)
        val copy = SettingsList.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        assertEquals(EditorType.PESDK, copy.config)
        assertEquals(-0.25f, (copy.getSettingsFor(ColorAdjustmentSettings::class) as ColorAdjustmentSettings).saturation, 0f)
        assertEquals(7, (copy.getSettingsFor(CropMaskSettings::class) as CropMaskSettings).radius)
        // Both lists are released once their values have been compared.
        copy.release()
        list.release()
    }
}
