// Stand-in for the IntelliJ Platform interface com.intellij.openapi.editor.ex.DocumentEx.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.Document

interface DocumentEx : Document {
    val modificationSequence: Int
}
