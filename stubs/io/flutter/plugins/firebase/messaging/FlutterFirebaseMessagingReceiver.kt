// Stand-in for the FlutterFire messaging receiver: only its minified map of notifications by message id.
package io.flutter.plugins.firebase.messaging

import push.RemoteMessageWrapper
import java.util.Collections

class FlutterFirebaseMessagingReceiver {
    companion object {
        val a: MutableMap<String?, RemoteMessageWrapper> = Collections.synchronizedMap(HashMap())
    }
}
