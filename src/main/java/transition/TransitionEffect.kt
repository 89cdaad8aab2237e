package transition

/** The effect that plays a fragment's transition. */
class TransitionEffect(val handler: TransitionHandler)
