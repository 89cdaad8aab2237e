package items

import navigation.NavigationEntry

/** A caller's receiver of navigation entries and item lists. */
interface ItemReceiver {
    fun onEntry(entry: NavigationEntry)

    fun onItems(items: List<*>?)
}
