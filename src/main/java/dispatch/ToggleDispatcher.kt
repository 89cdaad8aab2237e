package dispatch

/** Picks one of two actions by [active]. */
class ToggleDispatcher(val active: Boolean)
