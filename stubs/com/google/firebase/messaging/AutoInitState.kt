// Stand-in for Firebase Cloud Messaging's minified auto-init state.
package com.google.firebase.messaging

class AutoInitState {
    @Volatile var enabled = true

    /** Reads the auto-init flag. */
    fun e() = enabled
}
