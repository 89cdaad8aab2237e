package messaging

/** The result map of a messaging call. */
class MessagingResultMap(initialCapacity: Int) : HashMap<String, Any?>(initialCapacity)
