// Stand-in for the IntelliJ Platform class com.intellij.openapi.editor.actions.EditorActionUtil:
// a word is a run of identifier characters; camel-case humps are not told apart.
package com.intellij.openapi.editor.actions

object EditorActionUtil {
    /**
     * isCamel is ignored here; the platform splits camel humps.
     */
    @JvmStatic
    fun isWordStart(text: CharSequence, offset: Int, isCamel: Boolean): Boolean =
        offset < text.length && isWordChar(text, offset) && !isWordChar(text, offset - 1)

    @JvmStatic
    fun isWordEnd(text: CharSequence, offset: Int, isCamel: Boolean): Boolean =
        offset > 0 && isWordChar(text, offset - 1) && !isWordChar(text, offset)

    private fun isWordChar(text: CharSequence, offset: Int): Boolean =
        offset in text.indices && Character.isJavaIdentifierPart(text[offset])
}
