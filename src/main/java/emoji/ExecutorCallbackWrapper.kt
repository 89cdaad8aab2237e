package emoji

import callbacks.ErrorCallback
import java.util.concurrent.ThreadPoolExecutor

/** Passes the outcome on to [callback], then shuts [executor] down. */
class ExecutorCallbackWrapper(
    private val callback: ErrorCallback,
    private val executor: ThreadPoolExecutor
) : ErrorCallback {
    override fun onLoaded(font: ByteArray) {
        callback.onLoaded(font)
        executor.shutdown()
    }

    override fun onFailed(error: Throwable) {
        callback.onFailed(error)
        executor.shutdown()
    }
}
