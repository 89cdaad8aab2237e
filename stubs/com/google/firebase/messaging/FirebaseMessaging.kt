// Stand-in for Firebase Cloud Messaging's FirebaseMessaging, with the minified members the module calls.
package com.google.firebase.messaging

object FirebaseMessaging {
    /** The auto-init state. */
    val f = AutoInitState()

    fun getInstance() = this

    fun setAutoInitEnabled(enabled: Boolean) {
        f.enabled = enabled
    }
}
