package animators

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * The item animator of the editor's lists: items fade and move in, out and around; an item whose
 * content changes is redrawn in place, without a cross-fade.
 */
class ListItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
