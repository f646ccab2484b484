/*
 * Checks that SemanticTokenConfiguration.create maps legend names to predefined entries, or to
 * Custom for unknown names, keeping legend order, and that equality and hashCode follow content.
 */
package dev.j_a.ide.lsp.semanticTokens

import dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifiers
import dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenTypes
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test

class SemanticTokenConfigurationTest {
    @Test
    fun `legend resolves to well-known and custom entries, compared by content`() {
        // "label" and "mine" aren't predefined, so they become Custom entries, while the rest
        // resolve to enum constants.
        val configuration = SemanticTokenConfiguration.create(true, listOf("namespace", "enumMember", "label"), listOf("readonly", "mine"))
        assertEquals(listOf(SemanticTokenTypes.Namespace, SemanticTokenTypes.EnumMember, SemanticTokenTypes.Custom("label")), configuration.typeMapping.toList())
        assertEquals(listOf(SemanticTokenModifiers.Readonly, SemanticTokenModifiers.Custom("mine")), configuration.modifierMapping.toList())

        val same = SemanticTokenConfiguration.create(true, listOf("namespace", "enumMember", "label"), listOf("readonly", "mine"))
        // Two configurations built separately from equal inputs must be equal and share a
        // hashCode, so equality follows content, not identity.
        assertEquals(configuration, same)
        assertEquals(configuration.hashCode(), same.hashCode())
        // Changing only the first flag, or only one type name, must break equality.
        assertNotEquals(configuration, SemanticTokenConfiguration.create(false, listOf("namespace", "enumMember", "label"), listOf("readonly", "mine")))
        assertNotEquals(configuration, SemanticTokenConfiguration.create(true, listOf("namespace", "enumMember", "other"), listOf("readonly", "mine")))
    }
}
