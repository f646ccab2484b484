/*
 * Converts CRLF and lone CR line endings to LF.
 */
package dev.j_a.ide.lsp.util

fun String.normalizeLineEndings(): String {
    // CRLF goes first; otherwise each would become two LFs.
    return replace("\r\n", "\n").replace('\r', '\n')
}
