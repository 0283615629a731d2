package base

import androidx.preference.PreferenceFragmentCompat

/** Base of the preference screens. */
abstract class BasePreferenceFragment : PreferenceFragmentCompat()
