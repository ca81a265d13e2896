// Stand-in for React Native's ReadableMap and ReadableMapKeySetIterator (com.facebook.react.bridge,
// not served): a JavaScript object handed to native code.
package com.facebook.react.bridge

interface ReadableMap {
    fun keySetIterator(): ReadableMapKeySetIterator
    fun getType(name: String): ReadableType
    fun getString(name: String): String?
    /** The map as Java values: strings, doubles, booleans, nulls, maps and lists. */
    fun toHashMap(): HashMap<String, Any?>
}

interface ReadableMapKeySetIterator {
    fun hasNextKey(): Boolean
    fun nextKey(): String
}
