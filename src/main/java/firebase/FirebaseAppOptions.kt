package firebase

/** The options that a Firebase app was set up with. */
class FirebaseAppOptions(
    val apiKey: String,
    val appId: String,
    val messagingSenderId: String,
    val projectId: String
)
