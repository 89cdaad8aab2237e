/*
 * Reads all of one provider's content URI on the set executor, then passes the bytes or the error
 * to the callback.
 */
package emoji

import android.content.Context
import android.net.Uri
import callbacks.ErrorCallback
import java.util.concurrent.ThreadPoolExecutor

/** Loads the font bytes from one font provider, on [executor]. */
class EmojiFontState(private val context: Context, private val authority: String) {
    val lock = Any()
    var executor: ThreadPoolExecutor? = null

    fun load(callback: ErrorCallback) {
        // A null executor throws here, on the caller's thread, and no callback is told.
        synchronized(lock) { executor }!!.execute {
            runCatching {
                val uri = Uri.Builder().scheme("content").authority(authority).build()
                context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            }.fold(callback::onLoaded, callback::onFailed)
        }
    }
}
