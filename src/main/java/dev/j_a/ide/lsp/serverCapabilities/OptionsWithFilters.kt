/*
 * Pairs one registration's parsed options with its document filters, empty when none were given.
 */
package dev.j_a.ide.lsp.serverCapabilities

import dev.j_a.ide.lsp.lsp4j.ExtendedDocumentFilter

data class OptionsWithFilters<T>(
    val options: T,
    val filters: List<ExtendedDocumentFilter>,
)
