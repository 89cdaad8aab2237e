package core

import push.RemoteMessageWrapper
import java.util.Collections

/** Keeps the pushed messages that carry a notification, where the app reads them. */
class RemoteMessageStore private constructor() {
    val messages: MutableList<RemoteMessageWrapper> = Collections.synchronizedList(mutableListOf())

    fun storeMessage(message: RemoteMessageWrapper) {
        messages.add(message)
    }

    companion object {
        private val instance = RemoteMessageStore()

        fun getInstance() = instance
    }
}
