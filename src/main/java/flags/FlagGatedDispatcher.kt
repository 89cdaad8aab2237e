package flags

/** Picks one of two actions by [enabled]. */
class FlagGatedDispatcher(val enabled: Boolean)
