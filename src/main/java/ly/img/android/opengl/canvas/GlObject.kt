package ly.img.android.opengl.canvas

import ly.img.android.opengl.egl.GlThread
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A resource that lives in a GL context (texture, program, shape). Its GL names are made on first
 * use and dropped in [onRelease]; a later use makes them again.
 */
abstract class GlObject : BaseLayer() {

    /**
     * Before each use: the GL thread using the object tracks it, and after a release it counts as
     * bound again.
     */
    protected fun prepareUse() {
        GlThread.currentGlThread()?.track(this)
        reboundIfReleased()
    }

    /**
     * A value that belongs to the GL context: made by [init] on first read and made again on the
     * first read after the context was released. A [GlObject] held in it is released with it.
     */
    open class ValueDelegate<T>(private val init: () -> T) : BaseLayer(), ReadWriteProperty<Any?, T> {
        private var isSet = false
        private var value: T? = null

        @Suppress("UNCHECKED_CAST")
        @Synchronized
        fun get(): T {
            reboundIfReleased()
            if (!isSet) {
                value = init()
                isSet = true
                GlThread.currentGlThread()?.track(this)
            }
            return value as T
        }

        @Synchronized
        fun set(value: T) {
            reboundIfReleased()
            this.value = value
            isSet = true
            GlThread.currentGlThread()?.track(this)
        }

        override fun getValue(thisRef: Any?, property: KProperty<*>): T = get()

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = set(value)

        @Synchronized
        override fun onRelease() {
            (value as? BaseLayer)?.releaseGlContext()
            value = null
            isSet = false
        }
    }
}

/**
 * A value per thread (so per GL context), made by [init] on a thread's first read.
 */
fun <T> perThread(init: () -> T): ThreadLocal<T> = object : ThreadLocal<T>() {
    override fun initialValue(): T = init()
}
