// Stand-in for React Native's ReactApplication (com.facebook.react, not served): the application
// that owns the React Native host the activities start their app from.
package com.facebook.react

interface ReactApplication {
    val reactNativeHost: ReactNativeHost
    val reactHost: ReactHost?
}
