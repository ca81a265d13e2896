package ly.img.android.pesdk.ui.widgets

import java.util.concurrent.atomic.AtomicInteger

/**
 * Numbers handed out one after another, so that each view's worker thread gets a name of its own.
 */
internal object InstanceIds {
  private val counter = AtomicInteger()

  fun next(): Int = counter.incrementAndGet()
}
