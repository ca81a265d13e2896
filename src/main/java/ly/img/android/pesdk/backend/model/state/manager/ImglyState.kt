/*
 * Gives StateModel a constructor call with a null class argument, open for subclassing.
 */
package ly.img.android.pesdk.backend.model.state.manager

open class ImglyState : StateModel(null as Class<*>?)
