package dev.j_a.ide.lsp.lsp4j

import java.util.concurrent.atomic.AtomicInteger

import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * Implementation for an [Int] work done token sequence.
 */
class IntWorkDoneSequence : WorkDoneSequence {
    /**
     * Tokens start at 0. getAndIncrement keeps them unique across threads until the Int wraps
     * around.
     */
    private val nextProgressValue = AtomicInteger(0)

    override fun nextToken(): Either<String, Int> {
        return Either.forRight(nextProgressValue.getAndIncrement())
    }
}
