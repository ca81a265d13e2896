// Stand-in for Google Play services tasks (com.google.android.gms.tasks), which the build can't
// get: a task that already holds its result or its failure.
package com.google.android.gms.tasks

class Task<T> internal constructor(private val result: T?, private val failure: Exception?) {

    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> = also { result?.let(listener) }

    fun addOnFailureListener(listener: (Exception) -> Unit): Task<T> = also { failure?.let(listener) }

    internal fun get(): T = result ?: throw java.util.concurrent.ExecutionException(failure)

    companion object {
        internal fun <T> of(block: () -> T): Task<T> = try {
            Task(block(), null)
        } catch (e: Exception) {
            Task(null, e)
        }
    }
}

object Tasks {
    @JvmStatic
    fun <T> await(task: Task<T>): T = task.get()
}
