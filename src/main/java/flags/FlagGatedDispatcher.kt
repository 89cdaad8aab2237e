/*
 * Carries the flag that chooses which of two actions runs.
 */
package flags

class FlagGatedDispatcher(val enabled: Boolean)
