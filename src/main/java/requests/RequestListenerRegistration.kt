/*
 * Wraps one request listener; several registrations may share the same listener.
 */
package requests

import core.RequestListener

class RequestListenerRegistration(val listener: RequestListener)
