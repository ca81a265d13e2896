package parcelio

import android.os.BadParcelableException
import android.os.Parcel

/**
 * Marks where a state's part of a parcel starts, so a reader of another class, or one at the wrong
 * position, fails at once instead of reading shifted data.
 */
object ParcelStateIO {
    @JvmStatic
    fun writeState(stateClass: Class<*>, parcel: Parcel) {
        parcel.writeString(stateClass.name)
    }

    @JvmStatic
    fun readState(stateClass: Class<*>, parcel: Parcel) {
        val name = parcel.readString()
        if (name != stateClass.name) {
            throw BadParcelableException("Parcel holds state of $name, not of ${stateClass.name}")
        }
    }
}
