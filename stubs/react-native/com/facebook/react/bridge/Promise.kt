// Stand-in for React Native's Promise (com.facebook.react.bridge, not served): the answer a module
// method gives JavaScript later.
package com.facebook.react.bridge

interface Promise {
    fun resolve(value: Any?)
    fun reject(code: String, message: String?)
}
