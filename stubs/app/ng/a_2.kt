// Stand-in for the app's obfuscated logger, handing on to android.util.Log.
package ng

import android.util.Log

/** The app's logger. */
@Suppress("ClassName")
object a_2 {
    object a {
        fun a(message: String) = Log.d("Security", message)

        fun d(throwable: Throwable, message: String) = Log.e("Security", message, throwable)
    }
}
