package calls

import android.widget.Button
import android.widget.Toast
import com.kkorine.spcrm.IncomingCallOverlayService

/** Shows on the button whether the lead was updated; a failed update can be retried. */
class CallButtonUpdater(
    private val service: IncomingCallOverlayService,
    private val success: Boolean,
    private val button: Button,
    type: Int
) : Runnable {
    override fun run() {
        val text = if (success) "Lead updated" else "Update failed, retry"
        button.text = text
        button.isEnabled = !success
        Toast.makeText(service, text, Toast.LENGTH_SHORT).show()
    }
}
