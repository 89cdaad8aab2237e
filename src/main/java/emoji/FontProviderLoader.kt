package emoji

import android.content.Context

/** Loads the emoji font through the device's font provider. */
class FontProviderLoader(val context: Context)
