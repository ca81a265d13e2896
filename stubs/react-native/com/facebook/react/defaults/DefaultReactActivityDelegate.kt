// Stand-in for React Native's DefaultReactActivityDelegate (com.facebook.react.defaults, not served):
// the delegate for an app that may run on the new architecture (Fabric). The stand-in host runs the
// old architecture only, whatever fabricEnabled says.
package com.facebook.react.defaults

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

@Suppress("UNUSED_PARAMETER")
open class DefaultReactActivityDelegate(activity: ReactActivity, mainComponentName: String, fabricEnabled: Boolean = false) :
    ReactActivityDelegate(activity, mainComponentName)
