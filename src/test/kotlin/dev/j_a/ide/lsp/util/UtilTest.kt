/*
 * Tests DefaultWordSelection's word ranges on plain text and on a document, the Class reflection
 * extensions against small sample types, and normalizeLineEndings.
 */
package dev.j_a.ide.lsp.util

import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.util.TextRange
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class UtilTest {
    @Test
    fun `word range at an offset`() {
        val text = "foo bar_1 (x"
        // Offset 6 lies in bar_1, which spans 4 to 9 because underscore and digits are word
        // characters; offset 3, just after foo, still picks foo.
        assertEquals(TextRange(4, 9), DefaultWordSelection.findWordRangeAtOffset(text, 6))
        assertEquals(TextRange(0, 3), DefaultWordSelection.findWordRangeAtOffset(text, 0))
        assertEquals(TextRange(0, 3), DefaultWordSelection.findWordRangeAtOffset(text, 3))
        assertEquals(TextRange(11, 12), DefaultWordSelection.findWordRangeAtOffset(text, 12))
        // Offset 10 is a parenthesis after a space and 13 is past the end, so both give null.
        assertNull(DefaultWordSelection.findWordRangeAtOffset(text, 10))
        assertNull(DefaultWordSelection.findWordRangeAtOffset(text, 13))
    }

    @Test
    fun `selection expands to whole words`() {
        val document = DocumentImpl("val fooBar = 1\nnext line")
        // A caret at 6 grows to all of fooBar, 4 to 10, with no camel split; the selection 5 to 17
        // grows to 4 and 19, the end of next.
        assertEquals(TextRange(4, 10), DefaultWordSelection.expandToWord(document, 6, 6))
        assertEquals(TextRange(4, 19), DefaultWordSelection.expandToWord(document, 5, 17))
    }

    interface Named {
        val name: String
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class Marker

    class Item(override val name: String) : Named {
        @JvmField
        @field:Marker
        val size = 1

        @Marker
        fun describe(prefix: String) = prefix + name
    }

    @Test
    fun `reflection helpers`() {
        assertEquals(setOf("getName", "describe"), Item::class.java.collectPublicMethods().map { it.name }.toSet() - Any::class.java.methods.map { it.name }.toSet())
        assertEquals(setOf("getName"), Named::class.java.collectPublicMethods().map { it.name }.toSet())
        assertEquals(setOf("getName"), Item::class.java.collectGetterMethods().map { it.name }.toSet())
        assertEquals("a", Item::class.java.getMethodValue<String>(Item("a"), "getName"))
        assertNull(Item::class.java.getMethodValue<Int>(Item("a"), "getName"))
        assertNull(Item::class.java.getMethodValue<String>(Item("a"), "getMissing"))
        assertEquals(2, Item::class.java.countAnnotatedMembers(Marker::class.java))
        assertEquals(0, Named::class.java.countAnnotatedMembers(Marker::class.java))
    }

    @Test
    fun `line endings become newlines`() {
        // CRLF and a lone CR each become one newline.
        assertEquals("a\nb\nc\n\n", "a\r\nb\rc\n\r\n".normalizeLineEndings())
    }
}
