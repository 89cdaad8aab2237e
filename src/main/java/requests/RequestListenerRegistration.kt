package requests

import core.RequestListener

/** The token registered for one listener. */
class RequestListenerRegistration(val listener: RequestListener)
