// Stand-in for React Native's JavaModuleWrapper (com.facebook.react.bridge, not served): runs a
// module's @ReactMethod when JavaScript calls it, reading JavaScript's values (strings, numbers,
// booleans, null, objects) into the method's parameter types; a method ending in a Promise gets one
// that JavaScript waits on.
package com.facebook.react.bridge

import java.lang.reflect.InvocationTargetException

class JavaModuleWrapper(private val module: NativeModule) {

    /**
     * Calls [methodName] with the JavaScript [arguments]; gives what the method returned, or the
     * promise it settles.
     */
    fun invoke(methodName: String, arguments: List<Any?>): Any? {
        val method = module.javaClass.methods.firstOrNull { it.name == methodName && it.isAnnotationPresent(ReactMethod::class.java) }
            ?: throw NoSuchMethodException("${module.getName()} has no @ReactMethod $methodName")
        val promise = if (method.parameterTypes.lastOrNull() == Promise::class.java) PromiseImpl("${module.getName()}.$methodName") else null
        val parameterTypes = method.parameterTypes.dropLast(if (promise != null) 1 else 0)
        require(parameterTypes.size == arguments.size) {
            "${module.getName()}.$methodName takes ${parameterTypes.size} arguments, got ${arguments.size}"
        }
        val values = parameterTypes.zip(arguments) { type, value -> fromJavaScript(value, type) } + listOfNotNull(promise)
        return try {
            method.invoke(module, *values.toTypedArray()) ?: promise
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
