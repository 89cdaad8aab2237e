// Stand-in for Firebase Cloud Messaging's FirebaseMessaging, with the members the module calls.
package com.google.firebase.messaging

object FirebaseMessaging {
    @Volatile private var autoInitEnabled = true

    fun getInstance() = this

    fun isAutoInitEnabled() = autoInitEnabled

    fun setAutoInitEnabled(enabled: Boolean) {
        autoInitEnabled = enabled
    }
}
