package classcheck

/**
 * Tells whether a class is part of this build. Optional tools are listed only when their panel
 * class can be loaded, so the check goes by the class name at runtime.
 */
object ClassAvailability {

    /**
     * Returns when the class named [className] can be loaded, else throws [NoClassDefFoundError]
     * (the error a missing class gives when it is used directly).
     */
    @JvmStatic
    fun requireClass(className: String) {
        try {
            Class.forName(className, false, ClassAvailability::class.java.classLoader)
        } catch (e: ClassNotFoundException) {
            throw NoClassDefFoundError(className).apply { initCause(e) }
        }
    }
}
