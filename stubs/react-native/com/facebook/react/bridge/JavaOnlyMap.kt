// Stand-in for React Native's JavaOnlyMap (com.facebook.react.bridge, not served): a ReadableMap /
// WritableMap held in Java, with JavaScript's values (strings, doubles, booleans, nulls, nested maps
// and lists).
package com.facebook.react.bridge

class JavaOnlyMap : WritableMap {
    private val values = LinkedHashMap<String, Any?>()

    override fun keySetIterator(): ReadableMapKeySetIterator {
        val keys = values.keys.iterator()
        return object : ReadableMapKeySetIterator {
            override fun hasNextKey() = keys.hasNext()
            override fun nextKey() = keys.next()
        }
    }

    override fun getType(name: String): ReadableType = when (values[name]) {
        null -> ReadableType.Null
        is Boolean -> ReadableType.Boolean
        is Number -> ReadableType.Number
        is String -> ReadableType.String
        is ReadableMap -> ReadableType.Map
        else -> ReadableType.Array
    }

    override fun getString(name: String) = values[name] as String?

    override fun putString(key: String, value: String?) {
        values[key] = value
    }

    override fun toHashMap(): HashMap<String, Any?> = values.mapValuesTo(HashMap()) { (_, value) -> toJava(value) }

    private fun toJava(value: Any?): Any? = when (value) {
        is ReadableMap -> value.toHashMap()
        is List<*> -> value.map(::toJava)
        else -> value
    }

    companion object {
        /** The map of a JavaScript object; nested objects become maps, arrays lists, numbers doubles. */
        fun from(map: Map<*, *>): JavaOnlyMap = JavaOnlyMap().also { result ->
            map.forEach { (key, value) -> result.values[key as String] = fromJava(value) }
        }

        private fun fromJava(value: Any?): Any? = when (value) {
            is Map<*, *> -> from(value)
            is List<*> -> value.map(::fromJava)
            is Number -> value.toDouble()
            else -> value
        }
    }
}
