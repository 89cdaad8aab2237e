package items

import androidx.lifecycle.Observable

class ListenerItem(private val id: String?, private val observable: Observable?) {
    fun getId() = id

    fun getObservable() = observable
}
