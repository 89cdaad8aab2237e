package core

import requests.RequestListenerRegistration

/** Tracks the registrations of the listeners that watch a request. */
class RequestTracker {
    val listeners: MutableList<RequestListenerRegistration> = mutableListOf()
}
