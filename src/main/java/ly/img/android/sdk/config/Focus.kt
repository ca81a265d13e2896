/*
 * Replaces the editor's focus options with the configured tools in input order, mapping each
 * FocusTool to a FocusItem id, e.g. [LINEAR, RADIAL] becomes ids [0, 3, 1] because a missing NONE
 * is inserted at the front. A null items array leaves the options untouched, and duplicates are
 * kept.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigFocus
import ly.img.android.pesdk.ui.panels.item.FocusItem

data class Focus(
    var items: Array<FocusTool>? = null
) {
    fun applyOn(settingsList: SettingsList) {
        try {
            items?.let {
                (settingsList.getSettings(UiConfigFocus::class.java) as UiConfigFocus).optionList.apply {
                    clear()
                    var hasNone = false
                    it.forEach { tool ->
                        // Focus mode ids: 0 none, 1 radial, 2 mirrored, 3 linear, 4 gaussian
                        val item = when (tool) {
                            FocusTool.NONE -> {
                                hasNone = true
                                FocusItem(0)
                            }
                            FocusTool.RADIAL -> FocusItem(1)
                            FocusTool.MIRRORED -> FocusItem(2)
                            FocusTool.LINEAR -> FocusItem(3)
                            FocusTool.GAUSSIAN -> FocusItem(4)
                        }
                        add(item)
                    }

                    // A NONE given by the caller keeps its position; only a list without one gets
                    // the id 0 item prepended.
                    if(!hasNone) {
                        add(0, FocusItem(0))
                    }
                }
            }
        } catch (e: java.lang.NoClassDefFoundError) {
            // Ignored when the required SDK classes are missing
        }
    }
}
