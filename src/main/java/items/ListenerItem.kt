/*
 * Pairs an optional id with the optional LiveData whose observers get released.
 */
package items

import androidx.lifecycle.LiveData

class ListenerItem(private val id: String?, private val observable: LiveData<*>?) {
    fun getId() = id

    fun getObservable() = observable
}
