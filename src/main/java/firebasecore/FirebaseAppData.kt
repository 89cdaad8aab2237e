/*
 * Reports an app: name, options map, collection flag and each plugin's constants.
 */
package firebasecore

class FirebaseAppData(
    val name: String,
    val options: Map<String, String>,
    val isAutomaticDataCollectionEnabled: Boolean,
    val pluginConstants: Map<String, Any?>
)
