package dev.j_a.ide.lsp.api.semanticTokens

/**
 * A token modifier of a server's semantic tokens legend.
 */
interface SemanticTokenModifier {
    /**
     * Name of the modifier in the legend, for example `readonly`.
     */
    val modifierName: String
}

/**
 * Token modifiers which LSP predefines; [get] resolves any other name to a [Custom] modifier.
 */
enum class SemanticTokenModifiers(override val modifierName: String) : SemanticTokenModifier {
    Declaration("declaration"), Definition("definition"), Readonly("readonly"), Static("static"),
    Deprecated("deprecated"), Abstract("abstract"), Async("async"), Modification("modification"),
    Documentation("documentation"), DefaultLibrary("defaultLibrary");

    data class Custom(override val modifierName: String) : SemanticTokenModifier

    companion object {
        /**
         * associateBy keeps the last entry for a name, so modifier names must stay unique.
         */
        private val byName = entries.associateBy { it.modifierName }

        /**
         * The lookup is case-sensitive. An unknown name is not an error: it becomes a Custom,
         * which compares by name.
         */
        fun get(name: String): SemanticTokenModifier = byName[name] ?: Custom(name)
    }
}
