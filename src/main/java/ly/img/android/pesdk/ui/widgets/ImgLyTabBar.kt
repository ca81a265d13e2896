/*
 * A view group that inflates the tab_bar layout into itself with a themed inflater and looks up
 * the HorizontalListView holding the tabs. Setting tabContentHolder calls clearTabs, and reading
 * it returns null.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import ly.img.android.pesdk.backend.views.abstracts.StateViewGroup
import ly.img.android.pesdk.ui.activity.ThemedActivity
import res.ItemLayouts
import res.UiResourceIds

open class ImgLyTabBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : StateViewGroup(context, attrs, defStyleAttr) {

    /**
     * Inflation runs in this initializer, before tabList's findViewById below, which needs the
     * inflated children; keep this declaration order.
     */
    private val inflater: LayoutInflater = ThemedActivity.themedInflater(context, defStyleAttr).also {
        it.inflate(ItemLayouts.tab_bar, this)
    }

    private val tabList: HorizontalListView = findViewById(UiResourceIds.tabList)

    private fun clearTabs() {
    }

    var tabContentHolder: TabContentHolder?
        get() = null
        set(value) {
            clearTabs()
        }
}
