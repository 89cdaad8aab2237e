// Stand-in for the FlutterFire messaging receiver: only its map of notifications by message id.
package io.flutter.plugins.firebase.messaging

import push.RemoteMessageWrapper
import java.util.Collections

class FlutterFirebaseMessagingReceiver {
    companion object {
        val notifications: MutableMap<String?, RemoteMessageWrapper> = Collections.synchronizedMap(HashMap())
    }
}
