package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.backend.views.abstracts.StateFrameLayout

class SquareContainer @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0) : StateFrameLayout(context, attrs, defStyleAttr) {

  /**
   * Width and height both receive the larger raw MeasureSpec value, so the container is measured
   * square.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    var size = Math.max(widthMeasureSpec, heightMeasureSpec)
    super.onMeasure(size, size)
  }
}
