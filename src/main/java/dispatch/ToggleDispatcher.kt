/*
 * Carries the flag that picks which of two actions is run.
 */
package dispatch

class ToggleDispatcher(val active: Boolean)
