package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class UiStateVideoLibrary : ImglyState() {

  /**
   * Id of the selected category. Setting it triggers [SELECTED_CATEGORY_CHANGED].
   */
  var selectedCategory: Int = -1
    set(value) {
      // The event fires on every assignment, even when the value is unchanged.
      field = value
      markChanged(SELECTED_CATEGORY_CHANGED)
    }

  companion object {
    const val SELECTED_CATEGORY_CHANGED = "UiStateVideoLibrary.SELECTED_CATEGORY_CHANGED"
  }
}
