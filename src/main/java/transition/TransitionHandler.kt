package transition

import java.util.Collections

/** Keeps track of the owners whose transition has finished. */
class TransitionHandler {
    val finished: MutableSet<FragmentTransitionOwner> = Collections.synchronizedSet(mutableSetOf())

    fun onTransitionEnd(owner: FragmentTransitionOwner) {
        finished.add(owner)
    }
}
