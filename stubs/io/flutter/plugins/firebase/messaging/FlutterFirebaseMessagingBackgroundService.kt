// Stand-in for the FlutterFire background messaging service: queues message intents and starts itself.
package io.flutter.plugins.firebase.messaging

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import java.util.Collections

class FlutterFirebaseMessagingBackgroundService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /** The queued intents, each with whether it is high priority. */
        val queue: MutableList<Pair<Intent, Boolean>> = Collections.synchronizedList(mutableListOf())

        fun enqueueMessageProcessing(context: Context, intent: Intent, highPriority: Boolean) {
            queue.add(intent to highPriority)
            context.startService(intent)
        }
    }
}
