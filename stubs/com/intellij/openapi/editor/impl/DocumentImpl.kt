// Stand-in for the IntelliJ Platform class com.intellij.openapi.editor.impl.DocumentImpl: text in memory,
// each edit moves the modification stamp and sequence.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.ex.DocumentEx

class DocumentImpl(text: CharSequence) : DocumentEx {
    private val text = StringBuilder(text)

    override val charsSequence: CharSequence get() = text
    override val textLength: Int get() = text.length
    override val lineCount: Int get() = text.count { it == '\n' } + 1
    override var modificationStamp: Long = 0
        private set
    override var modificationSequence: Int = 0
        private set

    override fun getLineNumber(offset: Int): Int = (0 until offset).count { text[it] == '\n' }

    override fun getLineStartOffset(line: Int): Int =
        if (line == 0) 0 else text.indices.filter { text[it] == '\n' }[line - 1] + 1

    override fun getLineEndOffset(line: Int): Int =
        text.indexOf("\n", getLineStartOffset(line)).takeIf { it >= 0 } ?: text.length

    /**
     * No write-access check here, unlike the IntelliJ DocumentImpl, which asserts it before an
     * insert.
     */
    override fun insertString(offset: Int, s: CharSequence) {
        text.insert(offset, s)
        modificationStamp++
        modificationSequence++
    }
}
