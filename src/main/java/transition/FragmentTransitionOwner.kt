/*
 * Links an owner to the effect whose handler records its finished transition.
 */
package transition

class FragmentTransitionOwner(val effect: TransitionEffect)
