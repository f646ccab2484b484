package dev.j_a.ide.lsp.semanticTokens

import dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifier
import dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers
import dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenType
import dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes

/**
 * Represents the configuration of semantic tokens.
 */
data class SemanticTokenConfiguration(
    /**
     * Whether to request full semantic tokens.
     */
    val full: Boolean,
    /**
     * Mapping from type indices used by the server to well-known types.
     */
    val typeMapping: Array<SemanticTokenType>,
    /**
     * Mapping from modifier indices used by the server to well-known modifiers.
     */
    val modifierMapping: Array<SemanticTokenModifier>,
) {
    /**
     * Array indices match the server's legend order, so a token's type index N resolves to
     * typeMapping[N]; reordering the lists would shift every mapping.
     */
    companion object {
        /**
         * Creates a configuration for all types and modifiers from the [legend].
         *
         * Types and modifiers are resolved with [SemanticTokenTypes.get]/[SemanticTokenModifiers.get] respectively.
         */
        fun create(full: Boolean, legend: List<String>, modifiers: List<String>) =
            SemanticTokenConfiguration(
                full,
                legend.map { SemanticTokenTypes.get(it) }.toTypedArray(),
                modifiers.map { SemanticTokenModifiers.get(it) }.toTypedArray(),
            )
    }

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rather than using "is" keeps equality symmetric should a subclass
        // ever exist.
        if (javaClass != other?.javaClass) return false

        other as SemanticTokenConfiguration

        if (full != other.full) return false
        // Array equality in a data class would otherwise be by reference, so two configurations
        // built from the same legend would differ.
        if (!typeMapping.contentEquals(other.typeMapping)) return false
        if (!modifierMapping.contentEquals(other.modifierMapping)) return false

        return true
    }

    /**
     * Must stay consistent with equals: content hashes, combined with the usual 31 multiplier, so
     * equal arrays give equal hashes.
     */
    override fun hashCode(): Int {
        var result = full.hashCode()
        result = 31 * result + typeMapping.contentHashCode()
        result = 31 * result + modifierMapping.contentHashCode()
        return result
    }
}
