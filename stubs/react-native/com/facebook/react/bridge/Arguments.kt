// Stand-in for React Native's Arguments (com.facebook.react.bridge, not served): makes the maps
// native code sends to JavaScript, and reads JavaScript values into them.
package com.facebook.react.bridge

object Arguments {
    @JvmStatic
    fun createMap(): WritableMap = JavaOnlyMap()

    @JvmStatic
    fun makeNativeMap(objects: Map<String, Any?>): WritableMap = JavaOnlyMap.from(objects)
}
