package dev.j_a.ide.lsp.lsp4j

import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * Sequence of work done progress tokens.
 */
interface WorkDoneSequence {
    /**
     * Returns a token which wasn't returned before.
     */
    fun nextToken(): Either<String, Int>
}
