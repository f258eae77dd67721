/*
 * Stand-in for androidx.activity's result types: a result code with its data, and a launcher that
 * starts an activity for a result which the activity hands back to the registered handler.
 */
package androidx.activity.result

import android.content.Intent
import androidx.activity.ComponentActivity

class ActivityResult(val resultCode: Int, val data: Intent?)

class ActivityResultLauncher(private val activity: ComponentActivity, val requestCode: Int) {
    fun launch(input: Intent) {
        activity.startActivityForResult(input, requestCode)
    }
}
