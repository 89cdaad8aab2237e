package tasks

import java.util.concurrent.CompletableFuture

/** Receives a plugin call's outcome, which the caller reads as a future. */
class PluginResultCallback : CompletableFuture<Any?>() {
    fun setResult(value: Any?) {
        complete(value)
    }

    fun setException(e: Exception) {
        completeExceptionally(e)
    }
}
