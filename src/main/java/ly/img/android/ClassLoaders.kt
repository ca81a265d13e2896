package ly.img.android

/**
 * The class loader that loads the editor's own classes.
 */
object ClassLoaders {
    @JvmStatic
    val classLoader: ClassLoader = ClassLoaders::class.java.classLoader!!
}
