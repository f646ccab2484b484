package dev.j_a.ide.lsp

import com.intellij.openapi.diagnostic.Logger

/**
 * Base logger for all LSP implementations.
 */
internal val LspCoreLogger: Logger = Logger.getInstance("#dev.j-a.lsp.core")
