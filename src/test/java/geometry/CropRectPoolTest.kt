/*
 * Tests the pooling of CropRect and Matrix2: a recycled object comes back from obtain reset, while
 * a permanent rect never enters the pool. An ObjectPool3 scope recycles the objects attached to it
 * and clears their owner. generateCenteredRect places a rect of the given aspect ratio centred in
 * an area, either fitting inside it or filling it.
 */
package geometry

import common.ObjectPool3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CropRectPoolTest {

    @Test
    fun recycledRectComesBackResetAndPermanentOneStaysOut() {
        val rect = CropRect.obtain(1, 2, 3, 4).apply { sampleSize = 2f }
        // After recycle, the next obtain returns this same instance with width 0 and sampleSize
        // back to 1.
        rect.recycle()
        val again = CropRect.obtain()
        assertSame(rect, again)
        assertEquals(0f, again.width(), 0f)
        assertEquals(1f, again.sampleSize, 0f)

        val permanent = CropRect.permanent(0f, 0f, 5f, 5f)
        // Recycling a permanent rect leaves it out of the pool and keeps its size of 5.
        permanent.recycle()
        assertNotSame(permanent, CropRect.obtain())
        assertEquals(5f, permanent.width, 0f)
    }

    @Test
    fun scopeRecyclesWhatIsAttachedToIt() {
        val scope = ObjectPool3.obtain()
        val rect = CropRect.obtainIn(scope, 0f, 0f, 10f, 10f)
        val matrix = Matrix2.obtain().also {
            it.setRotate(90f)
            scope.trackedObjects().add(it)
            scope.attach(it)
        }
        assertSame(scope, rect.owner)

        // Recycling the scope clears rect's owner and returns both rect and matrix to their pools.
        // The matrix comes back as identity.
        scope.recycle()
        assertNull(rect.owner)
        assertSame(rect, CropRect.obtain())
        val reused = Matrix2.obtain()
        assertSame(matrix, reused)
        assertEquals(true, reused.isIdentity)
    }

    @Test
    fun centeredRectFitsOrFillsTheArea() {
        // A 2:1 ratio fitted in 100x100 gives 100 wide and 50 high, so top = (100 − 50) / 2 = 25.
        val fit = CropRect.generateCenteredRect(2.0, 1.0, 100, 100f)
        assertEquals(listOf(0f, 25f, 100f, 75f), listOf(fit.left, fit.top, fit.right, fit.bottom))
        // Filling instead gives 100 high and 200 wide, so left = (100 − 200) / 2 = −50.
        val fill = CropRect.generateCenteredRect(CropRect.obtain(), 2, 1, 100, 100, true)
        assertEquals(listOf(-50f, 0f, 150f, 100f), listOf(fill.left, fill.top, fill.right, fill.bottom))
    }
}
