package utils

import kotlin.reflect.KMutableProperty0

/**
 * Stores this value in [property] and gives it back.
 */
fun <T> T.assignTo(property: KMutableProperty0<in T>): T = also { property.set(it) }
