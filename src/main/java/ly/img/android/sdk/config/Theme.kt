package ly.img.android.sdk.config

/**
 * A custom theme given by the configuration's `custom.themes`, by its colors.
 */
class Theme {
  var tintColor: Color? = null
  var primaryColor: Color? = null
  var backgroundColor: Color? = null
  var menuBackgroundColor: Color? = null
  var toolbarBackgroundColor: Color? = null
}
