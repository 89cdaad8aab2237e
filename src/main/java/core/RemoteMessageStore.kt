package core

import push.RemoteMessageWrapper
import java.util.Collections

/** Keeps pushed messages where the app reads them. */
object RemoteMessageStore {
    val messages: MutableList<RemoteMessageWrapper> = Collections.synchronizedList(mutableListOf())

    fun getInstance() = this

    fun storeMessage(message: RemoteMessageWrapper) {
        messages.add(message)
    }
}
