package push

import android.os.Bundle
import android.os.Parcel

/** A pushed message, as the bundle it arrived in. */
class RemoteMessageWrapper(val bundle: Bundle) {
    /** The message's `gcm.notification.*` values by their short key, or null when it has none. */
    fun getNotification(): Map<String, String?>? = bundle.keySet()
        .filter { it.startsWith("gcm.notification.") }
        .associate { it.removePrefix("gcm.notification.") to bundle.getString(it) }
        .takeIf { it.isNotEmpty() }

    fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeBundle(bundle)
    }
}
