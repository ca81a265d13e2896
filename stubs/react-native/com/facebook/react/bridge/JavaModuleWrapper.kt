// Stand-in for React Native's JavaModuleWrapper (com.facebook.react.bridge, not served): runs a
// module's @ReactMethod when JavaScript calls it, reading JavaScript's values (strings, numbers,
// booleans, null, objects) into the method's parameter types.
package com.facebook.react.bridge

import java.lang.reflect.InvocationTargetException

class JavaModuleWrapper(private val module: NativeModule) {

    /** Calls [methodName] with the JavaScript [arguments]; gives what the method returned. */
    fun invoke(methodName: String, arguments: List<Any?>): Any? {
        val method = module.javaClass.methods.firstOrNull { it.name == methodName && it.isAnnotationPresent(ReactMethod::class.java) }
            ?: throw NoSuchMethodException("${module.getName()} has no @ReactMethod $methodName")
        require(method.parameterCount == arguments.size) {
            "${module.getName()}.$methodName takes ${method.parameterCount} arguments, got ${arguments.size}"
        }
        val values = method.parameterTypes.zip(arguments) { type, value -> fromJavaScript(value, type) }
        return try {
            method.invoke(module, *values.toTypedArray())
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun fromJavaScript(value: Any?, type: Class<*>): Any? = when {
        value == null -> if (type.isPrimitive) throw IllegalArgumentException("null for a ${type.name} argument") else null
        type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> (value as Number).toInt()
        type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> (value as Number).toDouble()
        type == Boolean::class.javaPrimitiveType -> value as Boolean
        type == ReadableMap::class.java -> Arguments.makeNativeMap(value as Map<String, Any?>)
        else -> type.cast(value)
    }
}
