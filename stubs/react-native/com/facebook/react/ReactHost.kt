// Stand-in for React Native's ReactHost (com.facebook.react, not served): the host of the new
// architecture. With it off, the stand-in's ReactHost reaches the context the ReactNativeHost runs.
package com.facebook.react

import com.facebook.react.bridge.ReactContext

interface ReactHost {
    val currentReactContext: ReactContext?
}
