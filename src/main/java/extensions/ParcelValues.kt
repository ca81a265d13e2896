package extensions

import android.os.Parcel

/**
 * A class that can be instantiated for the given type: the type itself, or for the collection
 * interfaces a standard implementation.
 */
fun Class<*>.instanceClass(): Class<*> = when {
    !isInterface && !java.lang.reflect.Modifier.isAbstract(modifiers) -> this
    Set::class.java.isAssignableFrom(this) -> LinkedHashSet::class.java
    Collection::class.java.isAssignableFrom(this) -> ArrayList::class.java
    Map::class.java.isAssignableFrom(this) -> LinkedHashMap::class.java
    else -> this
}

/** Writes a value declared as [type]; [readValue] with the same type reads it back. */
fun Parcel.writeValue(value: Any?, @Suppress("UNUSED_PARAMETER") type: Class<*>?) {
    writeValue(value)
}

/** Reads a value written by [writeValue], loading its classes through the loader of [type]. */
fun Parcel.readValue(type: Class<*>?): Any? =
    readValue(type?.classLoader ?: SafeParcelable::class.java.classLoader)
