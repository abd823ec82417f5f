/*
 * True for null or zero-length text; whitespace alone counts as non-empty.
 */
package strings

object StringUtils {
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
