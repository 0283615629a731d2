// Stand-in for the string deobfuscator: it decodes nothing; an id's text is the id.
package strings

/** Gives the text hidden under an id. */
object Deobfuscator {
    fun getString(id: Long) = id.toString()
}
