package extras

import android.content.Intent
import android.os.Parcelable
import java.io.Serializable
import kotlin.reflect.KClass

/**
 * Typed reading and writing of Intent extras: `IntentExtraAccess[intent, key, Type::class]`.
 */
object IntentExtraAccess {

    /**
     * The extra [key], unparcelled with the class loader of [type]; null when it is absent or of
     * another type.
     */
    @Suppress("DEPRECATION")
    operator fun get(intent: Intent, key: String, type: KClass<*>): Any? {
        intent.setExtrasClassLoader(type.java.classLoader)
        return intent.extras?.get(key)?.takeIf { type.isInstance(it) }
    }

    /**
     * Puts [value] as a Parcelable or Serializable extra; null removes the extra.
     */
    operator fun set(intent: Intent, key: String, type: KClass<*>, value: Any?) {
        when (value) {
            null -> intent.removeExtra(key)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("A ${type.simpleName} can not be put into an Intent")
        }
    }
}
