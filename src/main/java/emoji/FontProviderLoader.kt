/*
 * Holds the context from which the emoji font provider is looked up.
 */
package emoji

import android.content.Context

class FontProviderLoader(val context: Context)
