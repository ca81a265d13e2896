// Stand-in for Expo's ReactActivityDelegateWrapper (expo.modules, not served): the activity's
// delegate seen through Expo, which hands the activity's calls on to the wrapped delegate.
package expo.modules

import android.content.Intent
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

@Suppress("UNUSED_PARAMETER")
class ReactActivityDelegateWrapper(activity: ReactActivity, isNewArchitectureEnabled: Boolean, private val delegate: ReactActivityDelegate) :
    ReactActivityDelegate(activity, delegate.mainComponentName) {

    override fun onCreate(savedInstanceState: Bundle?) = delegate.onCreate(savedInstanceState)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        delegate.onActivityResult(requestCode, resultCode, data)

    override fun onBackPressed(): Boolean = delegate.onBackPressed()
}
