/*
 * Checks that a VirtualFile, its Document and a PsiFile over it all give the same percent-encoded
 * file URI. It also checks that a versioned identifier's version rises by one per edit, and that a
 * document or PSI file with no backing file gives null.
 */
package dev.j_a.ide.lsp.identifier

import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.identifier.LanguageServerIdentifiers.toTextDocumentIdentifier
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class LanguageServerIdentifiersTest {
    /**
     * This stub provides only virtualFile, so the test can build a PSI file that has no backing
     * file.
     */
    private class TestPsiFile(override val virtualFile: VirtualFile?) : PsiFile

    @Test
    fun `identifiers of a file, its document and its psi file`(@TempDir dir: Path) {
        // The space in the name forces the URI to carry it encoded as %20.
        val path = Files.writeString(dir.resolve("a b.kt"), "fun main() {}\n")
        val file = LocalFileSystem.getInstance().findFileByPath(path.toString())!!
        val document = FileDocumentManager.getInstance().getDocument(file)!!
        val uri = "file://$dir/a%20b.kt"

        assertEquals(uri, file.toTextDocumentIdentifier().uri)
        assertEquals(uri, document.toTextDocumentIdentifier()?.uri)
        assertEquals(uri, TestPsiFile(file).toTextDocumentIdentifier()?.uri)
        val before = LanguageServerIdentifiers.versionedDocumentIdentifier(document)!!
        // A single insertion is one edit, so the next identifier is expected to carry a version
        // exactly one higher.
        document.insertString(0, "// edited\n")
        val after = LanguageServerIdentifiers.versionedDocumentIdentifier(document)!!
        assertEquals(uri, after.uri)
        assertEquals(before.version + 1, after.version)

        // A bare DocumentImpl isn't tied to any file, so both identifier forms are expected to be
        // null.
        assertNull(LanguageServerIdentifiers.versionedDocumentIdentifier(DocumentImpl("no file")))
        assertNull(DocumentImpl("no file").toTextDocumentIdentifier())
        assertNull(TestPsiFile(null).toTextDocumentIdentifier())
    }
}
