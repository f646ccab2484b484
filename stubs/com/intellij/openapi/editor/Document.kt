// Stand-in for the IntelliJ Platform interface com.intellij.openapi.editor.Document.
package com.intellij.openapi.editor

interface Document {
    val charsSequence: CharSequence
    val textLength: Int
    val lineCount: Int
    val modificationStamp: Long

    fun getLineNumber(offset: Int): Int
    fun getLineStartOffset(line: Int): Int
    fun getLineEndOffset(line: Int): Int
    fun insertString(offset: Int, s: CharSequence)
}
