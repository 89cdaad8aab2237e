/*
 * Names the backend an event is meant for, by its registry key.
 */
package transport

class TransportContext(val backendName: String)
