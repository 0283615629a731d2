/*
 * Screens give a title resource; title defaults to the class's simple name.
 */
package common

/** A screen that names its title. */
interface TitleProvider {
    val titleResId: Int
    val title: String get() = javaClass.simpleName
}
