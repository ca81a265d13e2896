package sync

/**
 * Tells a decoding loop whether it may decode and play. The flag is written by the controlling
 * thread and read by the loop.
 */
class DecodeGate(isOpen: Boolean) {
    @Volatile
    var isOpen: Boolean = isOpen
}
