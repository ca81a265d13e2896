/*
 * Copies the configured trim limits into the TrimSettings of a SettingsList. A null field leaves
 * its setting untouched.
 */
package ly.img.android.sdk.config

import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * Trim tool settings: when trimming is forced, and the shortest and longest video (seconds).
 */
class TrimClass {
  var forceMode: ForceTrimMode? = null
  var minimumDuration: Double? = null
  var maximumDuration: Double? = null

  fun applyOn(settingsList: SettingsList) {
    // A NoClassDefFoundError is caught, so the call does nothing when the trim classes are absent
    // at run time.
    try {
      (settingsList.getSettings(TrimSettings::class.java) as TrimSettings).apply {
        forceMode?.let {
          // Each configuration constant maps onto the TrimSettings.ForceTrim constant of the same
          // name.
          forceTrimMode = when (it) {
            ForceTrimMode.ALWAYS -> TrimSettings.ForceTrim.ALWAYS
            ForceTrimMode.SILENT -> TrimSettings.ForceTrim.SILENT
            ForceTrimMode.IF_NEEDED -> TrimSettings.ForceTrim.IF_NEEDED
          }
        }
        // Seconds become milliseconds, truncated toward zero: 2.5 gives 2500, and 0.0004 gives 0.
        minimumDuration?.let { setMinimalVideoLength((it * 1000).toLong(), TimeUnit.MILLISECONDS) }
        maximumDuration?.let { setMaximumVideoLength((it * 1000).toLong(), TimeUnit.MILLISECONDS) }
      }
    } catch (ignore: NoClassDefFoundError) {
    }
  }
}
