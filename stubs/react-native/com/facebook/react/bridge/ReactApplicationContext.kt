// Stand-in for React Native's ReactApplicationContext (com.facebook.react.bridge, not served): the
// React context over the application context, handed to the modules.
package com.facebook.react.bridge

import android.content.Context

class ReactApplicationContext(context: Context) : ReactContext(context.applicationContext)
