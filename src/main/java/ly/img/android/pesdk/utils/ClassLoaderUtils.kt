package ly.img.android.pesdk.utils

object ClassLoaderUtils {
    /**
     * The classes listed for [base] in the class-path index files `META-INF/services/<class name>`,
     * in listed order, each followed by the classes listed for it in turn. A listed class that is not
     * in the build, or is no [base], is left out.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> recursiveClassArrayLoad(loader: ClassLoader, base: Class<T>): Array<Class<out T>> {
        val found = LinkedHashSet<Class<*>>()
        fun load(name: String) {
            for (url in loader.getResources("META-INF/services/$name").toList()) {
                val names = url.openStream().bufferedReader().useLines { lines ->
                    lines.map { it.substringBefore('#').trim() }.filter { it.isNotEmpty() }.toList()
                }
                for (className in names) {
                    val cls = try {
                        Class.forName(className, false, loader)
                    } catch (e: ClassNotFoundException) {
                        null
                    } catch (e: NoClassDefFoundError) {
                        null
                    }
                    if (cls != null && base.isAssignableFrom(cls) && found.add(cls)) load(className)
                }
            }
        }
        load(base.name)
        return found.toTypedArray() as Array<Class<out T>>
    }
}
