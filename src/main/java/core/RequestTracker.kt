/*
 * Keeps, in order, the request listener registrations that a tracker owns.
 */
package core

import requests.RequestListenerRegistration

class RequestTracker {
    val listeners: MutableList<RequestListenerRegistration> = mutableListOf()
}
