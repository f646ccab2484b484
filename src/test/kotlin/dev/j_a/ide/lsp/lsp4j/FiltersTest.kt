/*
 * Tests the two filter kinds. ExtendedDocumentFilter must match language, scheme and pattern all
 * at once. FileOperationFilters must match on pattern kind, scheme and glob, with optional case
 * folding, for both a VirtualFile and a DocumentUri.
 */
package dev.j_a.ide.lsp.lsp4j

import com.intellij.openapi.vfs.LocalFileSystem
import dev.j_a.ide.lsp.api.uri.DocumentUri
import java.nio.file.Files
import java.nio.file.Path
import org.eclipse.lsp4j.DocumentFilter
import org.eclipse.lsp4j.FileOperationFilter
import org.eclipse.lsp4j.FileOperationOptions
import org.eclipse.lsp4j.FileOperationPattern
import org.eclipse.lsp4j.FileOperationPatternKind
import org.eclipse.lsp4j.FileOperationPatternOptions
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class FiltersTest {
    @Test
    fun `document filter matches language, scheme and pattern`() {
        // The DocumentFilter arguments are language, scheme and pattern. The uri below is encoded,
        // yet the test expects it to match "*.kt".
        val filter = ExtendedDocumentFilter.of(DocumentFilter("kotlin", "file", "**/src/*.kt"))
        val uri = DocumentUri("file:///p/src/a%20b.kt")
        assertTrue(filter.matches(uri, "kotlin"))
        assertFalse(filter.matches(uri, "java"))
        // A filter that names a language fails when the caller knows no language.
        assertFalse(filter.matches(uri, null))
        assertFalse(filter.matches(DocumentUri("untitled:/p/src/a.kt"), "kotlin"))
        // The single * after src/ stays within one segment, so the nested x/a.kt fails.
        assertFalse(filter.matches(DocumentUri("file:///p/src/x/a.kt"), "kotlin"))
        // A null uri fails a filter that has a scheme or pattern, while the language-only filter
        // below accepts it.
        assertFalse(filter.matches(null, "kotlin"))

        val languageOnly = ExtendedDocumentFilter.of(DocumentFilter("kotlin", null, null))
        assertTrue(languageOnly.matches(null, "kotlin"))
    }

    @Test
    fun `file operation filters match by kind, scheme and glob`(@TempDir dir: Path) {
        Files.createDirectories(dir.resolve("src"))
        Files.writeString(dir.resolve("src/Main.KT"), "")
        val file = LocalFileSystem.getInstance().findFileByPath("$dir/src/Main.KT")!!
        val folder = LocalFileSystem.getInstance().findFileByPath("$dir/src")!!

        // The kind goes into matches. Options are set only when ignoreCase is given, so leaving it
        // out means no options object at all.
        fun filter(glob: String, kind: String?, ignoreCase: Boolean? = null, scheme: String? = null) =
            FileOperationFilter(FileOperationPattern(glob).apply {
                matches = kind
                options = ignoreCase?.let { FileOperationPatternOptions(it) }
            }, scheme)

        val kotlinFiles = FileOperationOptions(listOf(filter("**/*.kt", FileOperationPatternKind.File, ignoreCase = true)))
        assertTrue(FileOperationFilters.isMatching(kotlinFiles, file))
        assertTrue(FileOperationFilters.isMatching(kotlinFiles, DocumentUri.of(file)))
        // The same glob without ignoreCase fails on Main.KT.
        assertFalse(FileOperationFilters.isMatching(listOf(filter("**/*.kt", FileOperationPatternKind.File)), file))
        // A File kind excludes folders even though ** matches every path.
        assertFalse(FileOperationFilters.isMatching(listOf(filter("**", FileOperationPatternKind.File)), folder))
        assertTrue(FileOperationFilters.isMatching(listOf(filter("**/src", FileOperationPatternKind.Folder)), folder))
        assertFalse(FileOperationFilters.isMatching(listOf(filter("**/src/*", FileOperationPatternKind.Folder)), file))
        // A null kind accepts files and folders, and the "file" scheme matches local files.
        assertTrue(FileOperationFilters.isMatching(listOf(filter("**/src/*", null, scheme = "file")), file))
        assertFalse(FileOperationFilters.isMatching(listOf(filter("**", null, scheme = "untitled")), file))
        // An empty filter list matches nothing.
        assertFalse(FileOperationFilters.isMatching(emptyList(), file))
    }
}
