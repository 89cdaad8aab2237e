package items

/** Delivers entries and item lists to [receiver]. */
class ItemDispatcher(val receiver: ItemReceiver)
