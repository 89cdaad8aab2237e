/*
 * A string-keyed result map, sized up front by the given capacity.
 */
package messaging

class MessagingResultMap(initialCapacity: Int) : HashMap<String, Any?>(initialCapacity)
