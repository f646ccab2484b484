// Example of the library in use: plays the host's part (files and documents from the IntelliJ stand-ins)
// and the server's part (capabilities and a registration as JSON). Run it with file paths as arguments.
package dev.j_a.ide.lsp.example

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.json.LanguageServerGson
import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequest
import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequests
import dev.j_a.ide.lsp.identifier.LanguageServerIdentifiers
import dev.j_a.ide.lsp.serverCapabilities.DefaultServerCapabilitiesStore
import org.eclipse.lsp4j.RegistrationParams
import org.eclipse.lsp4j.ServerCapabilities

/** The server's static capabilities, as in its response to `initialize`. */
private const val CAPABILITIES = """{"hoverProvider": true, "textDocumentSync": 2}"""

/** The params of the server's `client/registerCapability`. */
private const val REGISTRATION = """{"registrations": [{"id": "format-kotlin", "method": "textDocument/formatting",
    "registerOptions": {"documentSelector": [{"pattern": "**/*.kt"}]}}]}"""

fun main(args: Array<String>) {
    val gson = LanguageServerGson.defaultGson
    val store = DefaultServerCapabilitiesStore()
    // Static capabilities go in before the dynamic registration, so each file is queried against
    // both.
    store.init(gson.fromJson(CAPABILITIES, ServerCapabilities::class.java))
    // single() throws unless the JSON holds exactly one registration.
    val registration = gson.fromJson(REGISTRATION, RegistrationParams::class.java).registrations.single()
    store.register(registration.id, registration.method, registration.registerOptions)

    // Paths with no file are reported and dropped, so printFiles sees only files that exist.
    val files = args.mapNotNull { path ->
        LocalFileSystem.getInstance().findFileByPath(path).also { if (it == null) println("$path: not found, skipped") }
    }
    // Passes a null language ID, which is enough here because the registration's selector has only
    // a pattern. Prints nothing when no options apply.
    fun <D : Any> printOptions(request: ServerRequest<D>, file: VirtualFile) =
        store.get(request).findOptionsForFile(file, null)?.let { println("  ${request.method}: ${gson.toJson(it)}") }

    fun printFiles() = files.forEach { file ->
        val document = FileDocumentManager.getInstance().getDocument(file)
        val identifier = document?.let { LanguageServerIdentifiers.versionedDocumentIdentifier(it) }
        // A file without a document is listed by its path instead of a URI.
        println(identifier?.let { "${it.uri} (version ${it.version})" } ?: "${file.path} (no document)")
        printOptions(ServerRequests.TextDocument.hover, file)
        // textDocumentSync 2 is a bare sync kind, so the static didChange options carry that kind.
        printOptions(ServerRequests.TextDocument.didChange, file)
        printOptions(ServerRequests.TextDocument.formatting, file)
    }

    printFiles()
    // Formatting has no static capability here, so its options come only from this registration.
    store.unregister(registration.id, registration.method)
    println("After unregistering ${registration.id}:")
    printFiles()
}
