/*
 * Holds the receiver that gets either a navigation entry or a list.
 */
package items

class ItemDispatcher(val receiver: ItemReceiver)
