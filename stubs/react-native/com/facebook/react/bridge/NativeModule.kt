// Stand-in for React Native's NativeModule (com.facebook.react.bridge, not served): a native object
// JavaScript reaches by its name.
package com.facebook.react.bridge

interface NativeModule {
    fun getName(): String
}
