package ly.img.android.sdk.config

/**
 * The range a number given to the annotated setter must lie in; ConfigLoader refuses values
 * outside of it.
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class NumberRange(val from: Double, val to: Double)
