/*
 * Matches a document URI and language id against an LSP document filter whose fields may each be
 * absent. The glob is compiled once per filter for the host OS, matches requires every set field
 * to agree, and a null URI fails any scheme or pattern.
 */
package dev.j_a.ide.lsp.lsp4j

import com.intellij.openapi.util.SystemInfo

import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.glob.Globs

import org.eclipse.lsp4j.DocumentFilter

/**
 * Extended document filter to allow for optional fields.
 * The [languageId] for example is optional in the protocol.
 */
data class ExtendedDocumentFilter(
    val languageId: String?,
    val scheme: String?,
    val pattern: String?
) {
    companion object {
        fun of(filter: DocumentFilter): ExtendedDocumentFilter {
            return ExtendedDocumentFilter(filter.language, filter.scheme, filter.pattern)
        }
    }

    private val patternRegex = pattern?.let { Globs.compilePattern(it, SystemInfo.isWindows) }

    private fun isValid(): Boolean {
        return scheme != null || languageId != null || pattern != null
    }

    fun matches(uri: DocumentUri?, languageId: String?): Boolean {
        assert(isValid())
        if (patternRegex != null) {
            if (uri == null || !patternRegex.asMatchPredicate().test(uri.uriPath)) {
                return false
            }
        }
        if (scheme != null) {
            if (uri == null || scheme != uri.uriScheme) {
                return false
            }
        }
        // An unset languageId accepts anything; a set one rejects a null language id from the
        // caller.
        return this.languageId == null || (languageId != null && this.languageId == languageId)
    }
}
