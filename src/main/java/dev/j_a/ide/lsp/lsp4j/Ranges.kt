package dev.j_a.ide.lsp.lsp4j

import org.eclipse.lsp4j.Range

/**
 * Ties on all four fields give zero. Otherwise the sign follows the first field that differs.
 */
object Ranges {
    /**
     * Orders ranges by start, then by end; positions by line, then by character.
     */
    fun compareTo(a: Range, b: Range): Int =
        compareValuesBy(a, b, { it.start.line }, { it.start.character }, { it.end.line }, { it.end.character })
}
