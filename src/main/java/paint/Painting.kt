package paint

import ly.img.android.pesdk.backend.model.state.manager.Revertible
import painting.PaintStyle
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock

/**
 * The strokes of a brush drawing. A stroke in progress is the last chunk until it is finished.
 */
class Painting {

    interface PaintingListener {
        fun onChunkAdded(painting: Painting, newChunk: PaintChunk)
        fun onChunkRemoved(painting: Painting, removedChunk: PaintChunk)
        fun onPaintingChanged(painting: Painting)
        fun onPaintingRefreshed(painting: Painting)
    }

    private val listeners = CopyOnWriteArrayList<PaintingListener>()

    val paintChunks = ChunkList()

    private var pendingChunk: PaintChunk? = null

    fun addCallback(listener: PaintingListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeCallback(listener: PaintingListener) {
        listeners.remove(listener)
    }

    /**
     * Starts a stroke painted with [style].
     */
    fun startPaintChunk(style: PaintStyle) {
        val chunk = PaintChunk(style)
        paintChunks.lock()
        try {
            paintChunks.add(chunk)
            pendingChunk = chunk
        } finally {
            paintChunks.unlock()
        }
        listeners.forEach { it.onChunkAdded(this, chunk) }
    }

    /**
     * Adds the first x/y pair of [point] to the stroke in progress.
     */
    fun addPoint(point: FloatArray) {
        pendingChunk?.addPoint(point[0], point[1])
    }

    /**
     * Ends the stroke in progress; true if there was one. A stroke without points is removed.
     */
    fun finishPaintChunk(): Boolean {
        val chunk = pendingChunk ?: return false
        pendingChunk = null
        chunk.isFinished = true
        if (chunk.pointCount == 0) {
            paintChunks.lock()
            try {
                paintChunks.remove(chunk)
            } finally {
                paintChunks.unlock()
            }
            listeners.forEach { it.onChunkRemoved(this, chunk) }
        }
        return true
    }

    /**
     * Ends a stroke left open (e.g. by an interrupted gesture); true if there was one.
     */
    fun closePendingChunk(): Boolean = finishPaintChunk()

    /**
     * Removes every stroke.
     */
    fun clear() = setChunks(emptyList())

    /**
     * Replaces the strokes with [chunks], telling the listeners which were removed and which added.
     */
    private fun setChunks(chunks: List<PaintChunk>) {
        val removed = paintChunks.filter { it !in chunks }
        val added = chunks.filter { it !in paintChunks }
        paintChunks.lock()
        try {
            paintChunks.clear()
            paintChunks.addAll(chunks)
        } finally {
            paintChunks.unlock()
        }
        if (pendingChunk !in chunks) pendingChunk = null
        removed.forEach { chunk -> listeners.forEach { it.onChunkRemoved(this, chunk) } }
        added.forEach { chunk -> listeners.forEach { it.onChunkAdded(this, chunk) } }
    }

    /**
     * The chunk list, guarded by [lock] / [unlock] while it is read on another thread. A history
     * step holds a copy of it ([clone]), which [revert] puts back.
     */
    inner class ChunkList : ArrayList<PaintChunk>(), Revertible {
        private val guard = ReentrantLock()

        fun lock(): ChunkList {
            guard.lock()
            return this
        }

        fun unlock() = guard.unlock()

        /**
         * Tells the listeners that the chunks were replaced (e.g. read from a file).
         */
        fun finish() {
            pendingChunk = null
            forEach { it.isFinished = true }
            listeners.forEach { it.onPaintingChanged(this@Painting) }
        }

        override fun revert(value: Any?) = setChunks((value as List<*>).filterIsInstance<PaintChunk>())
    }
}
