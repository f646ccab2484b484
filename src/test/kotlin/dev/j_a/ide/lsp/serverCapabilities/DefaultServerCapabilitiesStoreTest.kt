/*
 * Checks how DefaultServerCapabilitiesStore turns a server's capabilities into per-method
 * registrations that can be looked up by a ServerRequests key. Each test first seeds the store
 * through init with JSON capabilities. It may then register or unregister by id and LSP method,
 * passing options as null, a typed lsp4j object or a raw JsonElement. Lookups call store.get, then
 * findOptions with an optional document URI and language, or the per-file variants with a
 * VirtualFile.
 */
package dev.j_a.ide.lsp.serverCapabilities

import com.google.gson.JsonParser
import com.intellij.openapi.vfs.LocalFileSystem
import dev.j_a.ide.lsp.api.json.LanguageServerGson
import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequests.TextDocument
import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequests.Workspace
import dev.j_a.ide.lsp.api.uri.DocumentUri
import java.nio.file.Files
import java.nio.file.Path
import org.eclipse.lsp4j.RegistrationParams
import org.eclipse.lsp4j.RenameOptions
import org.eclipse.lsp4j.ServerCapabilities
import org.eclipse.lsp4j.TextDocumentSyncKind
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class DefaultServerCapabilitiesStoreTest {
    private val gson = LanguageServerGson.defaultGson
    private val store = DefaultServerCapabilitiesStore()

    /**
     * Seeds the store with static capabilities parsed from JSON by the LSP Gson; each test calls
     * it before registering anything.
     */
    private fun init(capabilitiesJson: String) = store.init(gson.fromJson(capabilitiesJson, ServerCapabilities::class.java))

    /** Registers what the params of a server's `client/registerCapability` carry. */
    private fun registerCapability(paramsJson: String) =
        gson.fromJson(paramsJson, RegistrationParams::class.java).registrations.forEach { store.register(it.id, it.method, it.registerOptions) }

    @Test
    fun `static capabilities of a server`() {
        // textDocumentSync 2 is the LSP number for Incremental; the declarationProvider id and the
        // changeNotifications string become registration ids that the unregister calls at the end
        // use.
        init("""{"textDocumentSync": 2, "hoverProvider": true, "definitionProvider": false, "completionProvider": {"triggerCharacters": ["."]},
            "declarationProvider": {"id": "decl"}, "semanticTokensProvider": {"legend": {"tokenTypes": [], "tokenModifiers": []}, "documentSelector": [{"language": "kotlin"}]},
            "workspace": {"workspaceFolders": {"supported": true, "changeNotifications": "folders"}, "fileOperations": {"didCreate": {"filters": [{"pattern": {"glob": "**/*.kt"}}]}}}}""")

        assertFalse(store.isEmpty())
        assertNotNull(store.get(TextDocument.hover).findOptions(null, null))
        assertEquals(TextDocumentSyncKind.Incremental, store.get(TextDocument.didChange).findOptions(null, null)?.syncKind)
        // The JSON has no save entry, so the didSave options are expected to come from the numeric
        // textDocumentSync alone.
        assertNotNull(store.get(TextDocument.didSave).findOptions(null, null))
        // A provider set to false leaves the key with no registrations, not one with null options.
        assertTrue(store.get(TextDocument.definition).isEmpty)
        assertEquals(listOf("."), store.get(TextDocument.completion).findOptions(null, null)?.triggerCharacters)
        assertEquals("**/*.kt", store.get(Workspace.didCreateFiles).findOptions(null, null)?.filters?.single()?.pattern?.glob)
        // The documentSelector filters by language: the same URI matches with kotlin and gives
        // null with java.
        assertNotNull(store.get(TextDocument.semanticTokensRange).findOptions(DocumentUri("file:///a.kt"), "kotlin"))
        assertNull(store.get(TextDocument.semanticTokensRange).findOptions(DocumentUri("file:///a.kt"), "java"))
        assertEquals(true, store.get(Workspace.workspaceFolders).findOptions(null, null)?.supported)

        assertEquals(1, store.get(Workspace.didChangeWorkspaceFolders).size)
        store.unregister("folders", "workspace/didChangeWorkspaceFolders")
        assertTrue(store.get(Workspace.didChangeWorkspaceFolders).isEmpty)
        store.unregister("decl", "textDocument/declaration")
        assertTrue(store.get(TextDocument.declaration).isEmpty)
    }

    @Test
    fun `dynamic registrations from JSON, typed or absent options`() {
        init("{}")
        assertTrue(store.isEmpty())
        // The options arrive as JSON, as in a registerCapability request; the glob in
        // documentSelector is matched against the URI below, so B.kt matches and B.java does not.
        registerCapability("""{"registrations": [{"id": "fmt", "method": "textDocument/formatting", "registerOptions": {"documentSelector": [{"pattern": "**/*.kt"}]}}]}""")
        store.register("rename", "textDocument/rename", RenameOptions(true))
        // Null options still make a registration, and its findOptions is expected to be non-null.
        store.register("refs", "textDocument/references", null)

        val formatting = store.get(TextDocument.formatting)
        assertNotNull(formatting.findOptions(DocumentUri("file:///a/B.kt"), null))
        assertNull(formatting.findOptions(DocumentUri("file:///a/B.java"), null))
        assertEquals(true, store.get(TextDocument.rename).findOptions(null, null)?.prepareProvider)
        assertNotNull(store.get(TextDocument.references).findOptions(null, null))

        store.unregister("fmt", "textDocument/formatting")
        assertTrue(store.get(TextDocument.formatting).isEmpty)
    }

    @Test
    fun `per-file lookup falls back to registrations without filters`(@TempDir dir: Path) {
        init("{}")
        registerCapability("""{"registrations": [
            {"id": "kt", "method": "textDocument/codeAction", "registerOptions": {"codeActionKinds": ["kt"], "documentSelector": [{"pattern": "**/*.kt"}]}},
            {"id": "src", "method": "textDocument/codeAction", "registerOptions": {"codeActionKinds": ["src"], "documentSelector": [{"pattern": "**/src/*"}]}},
            {"id": "any", "method": "textDocument/codeAction", "registerOptions": {"codeActionKinds": ["any"]}}]}""")
        // Real files are written because findFileByPath gives a VirtualFile only for a path that
        // exists.
        Files.createDirectories(dir.resolve("src"))
        val kotlinFile = LocalFileSystem.getInstance().findFileByPath(Files.writeString(dir.resolve("src/A.kt"), "").toString())
        val textFile = LocalFileSystem.getInstance().findFileByPath(Files.writeString(dir.resolve("b.txt"), "").toString())

        val codeActions = store.get(TextDocument.codeAction) as DefaultRegistrations
        // src/A.kt matches both kt and src; the single lookup gives the first match in
        // registration order, and the all-lookup gives both but leaves out the unfiltered any.
        assertEquals(listOf("kt"), codeActions.findOptionsForFile(kotlinFile, null)?.codeActionKinds)
        assertEquals(listOf(listOf("kt"), listOf("src")), codeActions.findAllOptionsForFile(kotlinFile, null)?.map { it.codeActionKinds })
        // b.txt matches no filter, so the lookup falls back to the registration without one.
        assertEquals(listOf("any"), codeActions.findOptionsForFile(textFile, null)?.codeActionKinds)
        assertEquals(listOf(listOf("any")), codeActions.findAllOptions(null, null)?.map { it.codeActionKinds })

        store.unregister("any", "textDocument/codeAction")
        // With no matching and no unfiltered registration left, the result is null rather than an
        // empty list.
        assertNull(store.get(TextDocument.codeAction).findAllOptionsForFile(textFile, null))
    }

    @Test
    fun `unknown methods, bad options, ids from options and listeners`() {
        init("{}")
        val changes = mutableListOf<String>()
        store.addListener(TextDocument.semanticTokensFull) { _, method -> changes += method }

        // A method the store has no key for is dropped, so the store stays empty.
        store.register("x", "textDocument/unknown", null)
        assertTrue(store.isEmpty())

        // workDoneProgress is an object here where LSP defines a boolean; the registration still
        // counts, yet no options come back even for the matching language.
        store.register("hover", "textDocument/hover", JsonParser.parseString("""{"documentSelector": [{"language": "kotlin"}], "workDoneProgress": {}}"""))
        assertEquals(1, store.get(TextDocument.hover).size)
        assertNull(store.get(TextDocument.hover).findOptions(null, "kotlin"))

        // With a null id the id is read from the options, so unregistering colors removes it.
        store.register(null, "textDocument/documentColor", JsonParser.parseString("""{"id": "colors"}"""))
        store.unregister("colors", "textDocument/documentColor")
        assertTrue(store.get(TextDocument.documentColor).isEmpty)

        // One registration under textDocument/semanticTokens serves the semanticTokensFull key;
        // register and unregister each notify the listener, giving the two entries checked below.
        store.register("tokens", "textDocument/semanticTokens", JsonParser.parseString("""{"legend": {"tokenTypes": ["type"], "tokenModifiers": []}, "full": true}"""))
        assertEquals(listOf("type"), store.get(TextDocument.semanticTokensFull).findOptions(null, null)?.legend?.tokenTypes)
        store.unregister("tokens", "textDocument/semanticTokens")
        assertEquals(listOf("textDocument/semanticTokens", "textDocument/semanticTokens"), changes)
    }
}
