package messaging

import push.RemoteMessageWrapper

/** Hands pushed messages to the running app, which reads the latest one. */
class BackgroundMessageHandler {
    @Volatile var latestMessage: RemoteMessageWrapper? = null
        private set

    fun postMessage(message: RemoteMessageWrapper) {
        latestMessage = message
    }

    companion object {
        @Volatile var instance: BackgroundMessageHandler? = null
    }
}
