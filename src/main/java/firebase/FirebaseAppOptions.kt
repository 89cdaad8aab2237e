/*
 * The four identifiers an app was set up with, sent as its options.
 */
package firebase

class FirebaseAppOptions(
    val apiKey: String,
    val appId: String,
    val messagingSenderId: String,
    val projectId: String
)
