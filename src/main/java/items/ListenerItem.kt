package items

import androidx.lifecycle.Observable

/** A listener item with an id, whose observers are kept by its observable. */
class ListenerItem(private val id: String?, private val observable: Observable?) {
    fun getId() = id

    fun getObservable() = observable
}
