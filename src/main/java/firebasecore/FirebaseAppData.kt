package firebasecore

/** A Firebase app's data as reported to the app's Dart side. */
class FirebaseAppData(
    val name: String,
    val options: Map<String, String>,
    val isAutomaticDataCollectionEnabled: Boolean,
    val pluginConstants: Map<String, Any?>
)
