package dev.j_a.ide.lsp.api.uri

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

import java.net.URI

/**
 * URI of a document as a language server expects it, for example `file:///tmp/a%20b.kt`.
 */
data class DocumentUri(val value: String) {
    /**
     * The value is parsed when the object is built, so a malformed value throws URISyntaxException
     * here.
     */
    private val uri = URI(value)

    /**
     * Scheme of the URI, for example `file`.
     */
    val uriScheme: String get() = uri.scheme

    /**
     * Decoded path of the URI, which document and file-operation globs are matched against.
     */
    val uriPath: String get() = uri.path

    companion object {
        fun of(file: VirtualFile): DocumentUri {
            val path = file.path
            return DocumentUri(URI("file", "", if (path.startsWith("/")) path else "/$path", null).toString())
        }

        /**
         * Null when no file backs the document.
         */
        fun of(document: Document): DocumentUri? {
            return FileDocumentManager.getInstance().getFile(document)?.let { of(it) }
        }

        /**
         * Null when the psi file has no virtual file.
         */
        fun of(file: PsiFile): DocumentUri? {
            return file.virtualFile?.let { of(it) }
        }
    }
}
