/*
 * Builds LSP text document identifiers from IntelliJ documents, PSI files and virtual files, all
 * resolved through DocumentUri.of. Every public entry point asserts read access, and the versioned
 * form takes its version from the document's modification sequence or stamp.
 */
package dev.j_a.ide.lsp.identifier

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.DocumentEx
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresReadLock

import dev.j_a.ide.lsp.LspCoreLogger
import dev.j_a.ide.lsp.api.uri.DocumentUri

import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier

/**
 * Provides document identifier objects that are commonly used in the LSP specification.
 */
@Suppress("unused")
object LanguageServerIdentifiers {
    /**
     * DocumentEx supplies an Int modificationSequence directly; other documents have a Long stamp,
     * which is clamped: a stamp of 3,000,000,000 logs an error and yields Int.MAX_VALUE.
     */
    @JvmStatic
    private fun Document.documentVersion(): Int {
        return if (this is DocumentEx) {
            modificationSequence
        } else {
            val stamp = modificationStamp
            if (stamp > Int.MAX_VALUE) {
                LspCoreLogger.error("Overflow converting document modification stamp $stamp to Int")
                Int.MAX_VALUE
            } else {
                stamp.toInt()
            }
        }
    }

    @JvmStatic
    @RequiresReadLock
    fun versionedDocumentIdentifier(document: Document): VersionedTextDocumentIdentifier? {
        // Fails at runtime when called without the read lock, backing up the annotation.
        ThreadingAssertions.assertReadAccess()
        // Null when DocumentUri.of finds no URI for the document.
        val uri = DocumentUri.of(document) ?: return null
        return VersionedTextDocumentIdentifier(uri.value, document.documentVersion())
    }

    @JvmStatic
    @RequiresReadLock
    fun documentIdentifier(document: Document): TextDocumentIdentifier? {
        ThreadingAssertions.assertReadAccess()
        val uri = DocumentUri.of(document) ?: return null
        return TextDocumentIdentifier(uri.value)
    }

    @JvmStatic
    @RequiresReadLock
    fun documentIdentifier(file: PsiFile): TextDocumentIdentifier? {
        ThreadingAssertions.assertReadAccess()
        val uri = DocumentUri.of(file) ?: return null
        return TextDocumentIdentifier(uri.value)
    }

    /**
     * Unlike the Document and PsiFile overloads, this one never returns null: the URI of a
     * VirtualFile is used directly.
     */
    @JvmStatic
    @RequiresReadLock
    fun documentIdentifier(file: VirtualFile): TextDocumentIdentifier {
        ThreadingAssertions.assertReadAccess()
        return TextDocumentIdentifier(DocumentUri.of(file).value)
    }

    /**
     * These extensions only delegate to the overloads, which do the read-access check.
     */
    @RequiresReadLock
    fun VirtualFile.toTextDocumentIdentifier(): TextDocumentIdentifier {
        return documentIdentifier(this)
    }

    @RequiresReadLock
    fun PsiFile.toTextDocumentIdentifier(): TextDocumentIdentifier? {
        return documentIdentifier(this)
    }

    @RequiresReadLock
    fun Document.toTextDocumentIdentifier(): TextDocumentIdentifier? {
        return documentIdentifier(this)
    }
}
