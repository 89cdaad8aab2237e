// Stand-in for AndroidX Lifecycle's minified LiveData: observers kept per lifecycle owner.
package androidx.lifecycle

class Observable {
    val observers: MutableMap<E_2, MutableList<Any>> = HashMap()

    /** Removes the observers of [owner]. */
    fun j(owner: E_2) {
        observers.remove(owner)
    }
}
