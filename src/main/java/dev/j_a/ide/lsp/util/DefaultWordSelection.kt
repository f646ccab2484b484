package dev.j_a.ide.lsp.util

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.actions.EditorActionUtil
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresReadLock

/**
 * Default word selection implementation based on [EditorActionUtil]'s
 * `isWordStart` or `isWordEnd`.
 *
 * @see [findWordRangeAtOffset]
 * @see [expandToWord]
 */
object DefaultWordSelection {

    /**
     * A simple function to get the range of the identifier-like word at an offset.
     */
    fun findWordRangeAtOffset(text: CharSequence, offset: Int): TextRange? {
        // Offset may equal the length, so a caret after the last character still finds the word
        // that ends there.
        val textLength = text.length
        if (offset < 0 || offset > textLength) return null

        var start = offset
        var end = offset

        // search backward for word start
        for (i in offset - 1 downTo 0) {
            if (text[i].isValidIdentifierChar()) {
                // Reaching index 0 while still inside a word means the word starts at the
                // beginning of the text.
                if (i == 0) start = i
                continue
            }

            // The scan stopped on a non-word character, so the word starts just after it; if the
            // scan never runs (offset 0), start stays at offset.
            start = i + 1
            break
        }

        // search forward for word end
        for (i in offset..textLength) {
            // Running off the end of the text ends the word at the text length; this check comes
            // before the index read so text[textLength] is never touched.
            if (i == textLength) {
                end = i
                break
            }

            if (text[i].isValidIdentifierChar()) continue
            end = i
            break
        }

        // An offset between two non-identifier characters gives an empty span, which is reported
        // as no word.
        if (start == end) return null

        return TextRange(start, end)
    }

    /**
     * Extends the selection to the enclosing word or identifier for the given editor range.
     *
     * **Note:** This implementation uses IntelliJ's internal `isWordStart()` and `isWordEnd()` methods from [EditorActionUtil].
     * Future changes to IntelliJ internals may require updates.
     *
     * @param document The current document.
     * @param from The original start offset.
     * @param to The original end offset.
     * @param file The current [PsiFile] (if any).
     * @return An expanded [TextRange] if successful, or null.
     */
    @RequiresReadLock
    fun expandToWord(document: Document, from: Int, to: Int, file: PsiFile? = null): TextRange? {
        ThreadingAssertions.assertReadAccess()
        var wordStart = from
        // An empty selection is widened to one character, so a caret at 5 starts with 5..6.
        var wordEnd = maxOf(from + 1, to)

        val lineNumber = document.getLineNumber(from)
        val lineStartOffset = document.getLineStartOffset(lineNumber)

        // When the selection already runs past the end of the first line, the bound grows to the
        // end of the next line or to the end of the text.
        val lineEndOffset = if (wordEnd > document.getLineEndOffset(lineNumber)) {
            // allow selection beyond the line if needed (e.g. cross-line selection)
            if (lineNumber + 1 < document.lineCount) {
                document.getLineEndOffset(lineNumber + 1)
            } else {
                document.textLength
            }
        } else {
            document.getLineEndOffset(lineNumber)
        }

        val text = document.charsSequence

        while (wordStart > lineStartOffset && !isWordStart(text, wordStart, false)) {
            wordStart--
        }

        while (wordEnd < lineEndOffset && !isWordEnd(text, wordEnd, false)) {
            wordEnd++
        }

        // Both loops stay within the line bounds; clamping keeps the range within them even when
        // the initial `to` lies past lineEndOffset.
        val expandedStart = maxOf(wordStart, lineStartOffset)
        val expandedEnd = minOf(wordEnd, lineEndOffset)
        val expandedRange = TextRange(expandedStart, expandedEnd)

        // A collapsed range is returned as null.
        return expandedRange.takeUnless(TextRange::isEmpty)
    }

    /**
     * Proxies to [EditorActionUtil.isWordStart].
     * Use with care - this relies on internal IntelliJ logic.
     */
    fun isWordStart(document: CharSequence, offset: Int, isCamel: Boolean): Boolean =
        EditorActionUtil.isWordStart(document, offset, isCamel)

    /**
     * Proxies to [EditorActionUtil.isWordEnd].
     * Use with care - this relies on internal IntelliJ logic.
     */
    fun isWordEnd(document: CharSequence, offset: Int, isCamel: Boolean): Boolean =
        EditorActionUtil.isWordEnd(document, offset, isCamel)

    private fun Char.isValidIdentifierChar(): Boolean {
        return this in '0'..'9' || this in 'a'..'z' || this in 'A'..'Z' || this == '_'
    }
}
