/*
 * Decides whether a file or URI falls under an LSP file operation registration: the public
 * overloads succeed when any filter matches, so an empty list never matches. Each filter checks
 * the file-or-folder kind when given a VirtualFile, then scheme and glob against the URI.
 */
package dev.j_a.ide.lsp.lsp4j

import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.vfs.VirtualFile

import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.glob.Globs

import org.eclipse.lsp4j.FileOperationFilter
import org.eclipse.lsp4j.FileOperationOptions

/**
 * Utility for computing if an operation is matching a file operation filter.
 */
object FileOperationFilters {

    fun isMatching(filters: FileOperationOptions, file: VirtualFile): Boolean {
        return isMatching(filters.filters, file)
    }

    fun isMatching(filters: List<FileOperationFilter>, file: VirtualFile): Boolean {
        return filters.any { isMatching(it, file) }
    }

    fun isMatching(filters: FileOperationOptions, documentUri: DocumentUri): Boolean {
        return isMatching(filters.filters, documentUri)
    }

    fun isMatching(filters: List<FileOperationFilter>, documentUri: DocumentUri): Boolean {
        return filters.any { isMatching(it, documentUri) }
    }

    private fun isMatching(filter: FileOperationFilter, file: VirtualFile): Boolean {
        // Only the values "file" and "folder" restrict by kind; a missing or other matches value
        // accepts both.
        val fileMatch = when (filter.pattern?.matches) {
            "file" -> !file.isDirectory
            "folder" -> file.isDirectory
            else -> true
        }
        return fileMatch && isMatching(filter, DocumentUri.of(file))
    }

    private fun isMatching(filter: FileOperationFilter, documentUri: DocumentUri): Boolean {
        if (filter.scheme != null && filter.scheme != documentUri.uriScheme) {
            return false
        }
        // Compiled per check with the filter's ignoreCase option, false when unset, and must match
        // the whole uriPath; with no scheme or glob every URI passes.
        filter.pattern?.glob?.let { pattern ->
            if (!Globs.compilePattern(pattern, SystemInfo.isWindows, filter.pattern?.options?.ignoreCase ?: false)
                    .asMatchPredicate().test(documentUri.uriPath)
            ) {
                return false
            }
        }
        return true
    }

}
