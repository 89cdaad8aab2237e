/*
 * Points to the handler that hears when a transition ends.
 */
package transition

class TransitionEffect(val handler: TransitionHandler)
