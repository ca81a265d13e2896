package memory

/**
 * The bytes this process may still allocate on the heap.
 */
fun availableMemory(): Long = Runtime.getRuntime().let { it.maxMemory() - (it.totalMemory() - it.freeMemory()) }
