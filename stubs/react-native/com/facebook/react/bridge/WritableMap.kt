// Stand-in for React Native's WritableMap (com.facebook.react.bridge, not served): an object native
// code builds for JavaScript.
package com.facebook.react.bridge

interface WritableMap : ReadableMap {
    fun putString(key: String, value: String?)
}
