/*
 * Looks up server-registered options for a document by matching each registration's filters
 * against its URI and language id, falling back to the first registration that has no filters. The
 * single-result and all-results lookups share this matching and fallback, and the file variants
 * first convert the file to a URI.
 */
package dev.j_a.ide.lsp.serverCapabilities

import com.intellij.openapi.vfs.VirtualFile

import dev.j_a.ide.lsp.api.serverCapabilities.Registrations
import dev.j_a.ide.lsp.api.uri.DocumentUri

data class DefaultRegistrations<T>(private val registrations: List<OptionsWithFilters<T>>) : Registrations<T> {
    override val size: Int get() = registrations.size
    override val isEmpty: Boolean = registrations.isEmpty()
    operator fun get(index: Int): OptionsWithFilters<T> = registrations[index]
    override fun findOptionsForFile(file: VirtualFile?, languageId: String?): T? =
        findOptions(file?.let { DocumentUri.of(it) }, languageId)

    override fun findOptions(uri: DocumentUri?, languageId: String?): T? =
        if (uri == null) findGenericOptions()
        else {
            // The first registration in list order with any matching filter wins; a registration
            // with empty filters never matches here, since any() is false on an empty list, so it
            // serves only as the fallback.
            val filters = registrations.find { it.filters.any { filter -> filter.matches(uri, languageId) } }
            filters?.options ?: findGenericOptions()
        }

    /**
     * Returns all registered options for the given file.
     *
     * If no filters apply, options from [findGenericOptions] are returned.
     */
    override fun findAllOptionsForFile(file: VirtualFile?, languageId: String?): List<T>? =
        findAllOptions(file?.let { DocumentUri.of(it) }, languageId)

    fun findAllOptions(uri: DocumentUri?, languageId: String?): List<T>? =
        if (uri == null) findGenericOptions()?.let { listOf(it) }
        else {
            // An empty match list becomes null through takeIf, so the generic fallback applies;
            // the result is null when no filterless registration exists either.
            registrations.filter { it.filters.any { filter -> filter.matches(uri, languageId) } }
                .map { it.options }
                .takeIf { it.isNotEmpty() }
                ?: findGenericOptions()?.let { listOf(it) }
        }

    /**
     * Returns options which likely apply to any document URI
     */
    private fun findGenericOptions(): T? = registrations.find { it.filters.isEmpty() }?.options
}
