package ly.img.android.sdk.config

/**
 * Marks a configuration class or enum that is read from and written to a structure (a map). On an
 * enum's forValue return type it names the method that turns a value into a constant.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.TYPE)
@Retention(AnnotationRetention.RUNTIME)
annotation class Structable(val customMethodForValue: String = "")
