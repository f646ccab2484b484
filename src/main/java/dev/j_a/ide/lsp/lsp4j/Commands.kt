package dev.j_a.ide.lsp.lsp4j

import org.eclipse.lsp4j.Command
import org.eclipse.lsp4j.ExecuteCommandParams

/**
 * Converter between a [Command] and [ExecuteCommandParams]
 */
fun Command.asExecuteCommandParams(): ExecuteCommandParams {
    // Only the command id and arguments carry over. The title is dropped.
    return ExecuteCommandParams(command, arguments)
}
