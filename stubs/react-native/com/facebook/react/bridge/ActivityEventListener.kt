// Stand-in for React Native's ActivityEventListener (com.facebook.react.bridge, not served): a module
// told of the results of activities it started from the app's activity.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Intent

interface ActivityEventListener {
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
}
