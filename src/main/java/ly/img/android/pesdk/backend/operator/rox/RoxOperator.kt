/*
 * Builds preview and export chains of RoxOperation instances from lists of operation classes and
 * drives their rendering. Each class is instantiated once and kept in operationsByClass, so the
 * same instance can sit in both chains and stays registered across chain rebuilds. render starts
 * the chosen chain, and change notifications from operations are forwarded to the RenderCallback.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.canvas.BaseLayer
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

class RoxOperator(private val stateHandler: StateHandler, private val headless: Boolean) : BaseLayer(), RoxOperation.OperationCallback {

    interface RenderCallback {
        fun onRendered()
    }

    private var firstOperation: RoxOperation? = null
    private var firstExportOperation: RoxOperation? = null

    private var callback: RenderCallback? = null

    fun setCallback(callback: RenderCallback?) {
        this.callback = callback
    }

    /**
     * Insertion ordered; release and rebind iterate every entry, including operations that are no
     * longer in any current chain.
     */
    private val operationsByClass = LinkedHashMap<Class<out RoxOperation>, RoxOperation>()

    fun setExportOperations(vararg operations: Class<out RoxOperation>) =
        setOperationChain(operations, true)

    fun setOperations(vararg operations: Class<out RoxOperation>) =
        setOperationChain(operations, false)

    private fun setOperationChain (operations: Array<out Class<out RoxOperation>>, export: Boolean) {
        if (export) {
            firstExportOperation = null
        } else {
            firstOperation = null
        }
        for (c in operations) {
            attach(obtainOperation(c), export)
        }
    }

    /**
     * Appends at the tail found by walking from the head; the first operation attached becomes the
     * head.
     */
    private fun attach(operation: RoxOperation, export: Boolean) {
        if (export) {
            firstExportOperation = firstExportOperation?.also {
                it.lastAtExport().nextExportOperation = operation
            } ?: operation
        } else {
            firstOperation = firstOperation?.also {
                it.last().nextOperation = operation
            } ?: operation
        }
    }

    private fun obtainOperation(operationClass: Class<out RoxOperation>): RoxOperation {
        // The first time a class is seen, it is created through its no-argument constructor, bound
        // to the state handler, wired to this operator and cached.
        return operationsByClass[operationClass] ?: operationClass.newInstance()
            .also { roxOperation: RoxOperation ->

                roxOperation.bindStateHandler(stateHandler)
                roxOperation.setCallback(this)
                roxOperation.isHeadlessRendered = headless

                stateHandler.register(roxOperation)
                operationsByClass[operationClass] = roxOperation
            }
    }

    override fun onChanged(operation: RoxOperation) {
        callback?.onRendered()
    }

    override fun onRebound() {
        super.onRebound()
        operationsByClass.forEach {
            val op = it.value
            stateHandler.register(op)
        }
    }

    override fun onRelease() {
        // GL resources are freed on the GL thread: directly when already on it, otherwise queued;
        // if there is no GL thread, nothing is queued.
        if (Thread.currentThread() is GlThread) {
            operationsByClass.forEach {
                val op = it.value
                op.releaseGlContext()
            }
        } else {
            ThreadUtils.getGlThread()?.queueEvent {
                operationsByClass.forEach {
                    val op = it.value
                    op.releaseGlContext()
                }
            }
        }

        // Runs immediately, so operations may be unregistered before a queued GL release has run.
        operationsByClass.forEach {
            val op = it.value
            op.onOperatorReleased()
            stateHandler.unregister(op)
        }

    }

    fun render(previewMode: Boolean) {
        val rendered = if (previewMode) {
            firstOperation?.render(true) // Lock to preview mode.
        } else {
            firstExportOperation?.render(false) // Lock to export mode.
        }

        // rendered is null only when the chain for the chosen mode has no head.
        if (rendered == null) {
            throw RuntimeException("Operator can't render, because it has no Operations")
        }
    }

}
