package push

import android.content.Intent
import android.os.Parcel

/** Rebuilds a pushed message from a service intent and hands it to [onMessage]. */
class ServiceIntentHandler(private val onMessage: (RemoteMessageWrapper) -> Unit) {
    fun handleIntent(intent: Intent) {
        val bytes = intent.getByteArrayExtra("notification")!!
        val parcel = Parcel.obtain()
        try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            onMessage(RemoteMessageWrapper(parcel.readBundle(javaClass.classLoader)!!))
        } finally {
            parcel.recycle()
        }
    }
}
