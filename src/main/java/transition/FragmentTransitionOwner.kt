package transition

/** A fragment whose view transition is played by [effect]. */
class FragmentTransitionOwner(val effect: TransitionEffect)
