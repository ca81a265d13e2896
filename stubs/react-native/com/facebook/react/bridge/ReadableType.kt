// Stand-in for React Native's ReadableType (com.facebook.react.bridge, not served): the JavaScript
// type of a value in a map from JavaScript.
package com.facebook.react.bridge

enum class ReadableType { Null, Boolean, Number, String, Map, Array }
