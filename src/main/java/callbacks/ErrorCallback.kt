package callbacks

/** A caller's callback for the emoji font load. */
interface ErrorCallback {
    fun onLoaded(font: ByteArray)

    fun onFailed(error: Throwable)
}
