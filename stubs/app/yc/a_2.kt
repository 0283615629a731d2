// Stand-in for the app's obfuscated locale helper.
package yc

import android.content.Context
import android.content.res.Configuration

import java.util.Locale

/** Applies a locale; its name names the file that stores the chosen one. */
@Suppress("ClassName", "DEPRECATION")
object a_2 {
    fun b(context: Context, locale: Locale) = context.resources.run {
        updateConfiguration(Configuration(configuration).apply { setLocale(locale) }, displayMetrics)
    }
}
