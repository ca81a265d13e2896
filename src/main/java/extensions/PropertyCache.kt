package extensions

import kotlin.reflect.KMutableProperty0

/**
 * Stores a value just resolved for [property] there, so the next read finds it, and returns it:
 * `cached ?: resolve().orElsePutResolved(::cached)`.
 */
fun <T> T.orElsePutResolved(property: KMutableProperty0<T>): T {
    property.set(this)
    return this
}
