// Stand-in for React Native's ReactMethod (com.facebook.react.bridge, not served): marks the module
// methods JavaScript may call.
package com.facebook.react.bridge

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ReactMethod
