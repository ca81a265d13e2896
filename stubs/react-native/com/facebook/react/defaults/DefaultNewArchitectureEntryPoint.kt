// Stand-in for React Native's DefaultNewArchitectureEntryPoint (com.facebook.react.defaults, not
// served): whether the new architecture was loaded. The stand-in host never loads it.
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
    var fabricEnabled: Boolean = false
        private set
}
