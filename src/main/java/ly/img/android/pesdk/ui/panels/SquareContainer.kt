package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.util.AttributeSet
import android.view.View.MeasureSpec
import ly.img.android.pesdk.backend.views.abstracts.StateFrameLayout

class SquareContainer @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0) : StateFrameLayout(context, attrs, defStyleAttr) {

  /**
   * Width and height both receive the MeasureSpec with the smaller constrained size, so the
   * container is measured square.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    var size = when {
      MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED -> heightMeasureSpec
      MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED -> widthMeasureSpec
      MeasureSpec.getSize(widthMeasureSpec) <= MeasureSpec.getSize(heightMeasureSpec) -> widthMeasureSpec
      else -> heightMeasureSpec
    }
    super.onMeasure(size, size)
  }
}
