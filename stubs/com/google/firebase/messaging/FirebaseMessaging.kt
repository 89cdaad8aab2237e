// Stand-in for Firebase Cloud Messaging's FirebaseMessaging, with the minified members the module calls.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    /** The auto-init state. */
    val f = AutoInitState()

    fun setAutoInitEnabled(enabled: Boolean) {
        f.enabled = enabled
    }

    companion object {
        private val instance = FirebaseMessaging()

        fun getInstance() = instance
    }
}
