/*
 * Runs a suspending block at once on the calling thread and turns what it returns into completion.
 * runCoroutine resumes the given continuation, while runCoroutineInScope completes a
 * ScopeCoroutine and returns its result. The Suppress line lets it reach coroutine-library
 * internals.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.coroutine

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resumeWithException
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

// Runs the block right away in the current thread, with the continuation's thread context applied while it runs.
fun runCoroutine(block: Function2<Any?, kotlin.coroutines.Continuation<Any?>, Any?>, receiver: Any?, continuation: kotlin.coroutines.Continuation<Any?>) {
    val actualCompletion = probeCoroutineCreated(continuation)
    val invoke: Any? = try {
        val context = continuation.context
        // The old state is restored in finally, so the thread context is undone even when the
        // block throws.
        val oldState = updateThreadContext(context, null)
        try {
            block.invoke(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldState)
        }
    } catch (exception: Throwable) {
        actualCompletion.resumeWithException(exception)
        return
    }
    // A suspended block resumes the completion itself later, so only an immediate value is
    // delivered here. A thrown exception was already delivered above, which is why that path
    // returns.
    if (invoke !== COROUTINE_SUSPENDED)
        actualCompletion.resumeWith(kotlin.Result.success(invoke))
}

// Runs the block right away and completes the scope with its result, or returns COROUTINE_SUSPENDED if it has to wait.
fun runCoroutineInScope(coroutine: ScopeCoroutine<Any?>, receiver: Any?, block: Function2<Any?, kotlin.coroutines.Continuation<Any?>, Any?>): Any? {
    var result = try {
        block.invoke(receiver, coroutine)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED)
        return COROUTINE_SUSPENDED
    result = coroutine.makeCompletingOnce(result)
    // Children are still running, so the scope completes later and the caller must suspend too.
    if (result === COMPLETING_WAITING_CHILDREN)
        return COROUTINE_SUSPENDED
    if (result is CompletedExceptionally)
        throw result.cause
    else
        return result.unboxState()
}
