// Stand-in for React Native's PromiseImpl (com.facebook.react.bridge, not served): the promise a
// JavaScript call waits on; the stand-in's JavaScript side prints how it settled and keeps it.
package com.facebook.react.bridge

import org.json.JSONObject

class PromiseImpl(private val call: String) : Promise {
    /** The value it was resolved with, or the code and message it was rejected with. */
    var outcome: Result<Any?>? = null
        private set

    override fun resolve(value: Any?) {
        outcome = Result.success(value)
        println("result $call: ${if (value is ReadableMap) JSONObject(value.toHashMap()) else value}")
    }

    override fun reject(code: String, message: String?) {
        outcome = Result.failure(Exception("$code: $message"))
        println("rejected $call: $code $message")
    }
}
