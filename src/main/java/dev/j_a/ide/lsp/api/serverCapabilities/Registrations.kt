package dev.j_a.ide.lsp.api.serverCapabilities

import com.intellij.openapi.vfs.VirtualFile

import dev.j_a.ide.lsp.api.uri.DocumentUri

/**
 * Registered options of a capability, looked up per file.
 */
interface Registrations<T> {
    /**
     * findOptions is the URI form of findOptionsForFile. Callers that don't know the language pass
     * null, as Example.kt does.
     */
    val size: Int
    val isEmpty: Boolean

    /**
     * Returns the options which apply to the file, or the options registered without a document selector.
     */
    fun findOptionsForFile(file: VirtualFile?, languageId: String?): T?

    fun findOptions(uri: DocumentUri?, languageId: String?): T?

    /**
     * Returns all options which apply to the file, or the options registered without a document selector.
     */
    fun findAllOptionsForFile(file: VirtualFile?, languageId: String?): List<T>?
}
