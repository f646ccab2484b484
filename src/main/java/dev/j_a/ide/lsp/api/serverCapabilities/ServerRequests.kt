/*
 * Catalogues the requests and notifications a server can register, each as a ServerRequest that
 * Group.request builds and appends to its group's list in declaration order. A group's list fills
 * as that object's property initializers run, so getAllRegistered flattens the three groups only
 * after naming each object, which initializes it. The server and workspace helpers adapt a typed
 * reader into the untyped (Any) -> Any? that ServerRequest stores, giving null for the other
 * holder type. syncOptions reshapes textDocumentSync, which is either a bare sync kind or full
 * options, so every sync notification reads one options object.
 */
package dev.j_a.ide.lsp.api.serverCapabilities

import org.eclipse.lsp4j.CallHierarchyRegistrationOptions
import org.eclipse.lsp4j.CodeActionRegistrationOptions
import org.eclipse.lsp4j.CodeLensRegistrationOptions
import org.eclipse.lsp4j.ColorProviderOptions
import org.eclipse.lsp4j.CompletionRegistrationOptions
import org.eclipse.lsp4j.DeclarationRegistrationOptions
import org.eclipse.lsp4j.DefinitionRegistrationOptions
import org.eclipse.lsp4j.DiagnosticRegistrationOptions
import org.eclipse.lsp4j.DidChangeWatchedFilesRegistrationOptions
import org.eclipse.lsp4j.DocumentFormattingRegistrationOptions
import org.eclipse.lsp4j.DocumentHighlightRegistrationOptions
import org.eclipse.lsp4j.DocumentLinkRegistrationOptions
import org.eclipse.lsp4j.DocumentOnTypeFormattingRegistrationOptions
import org.eclipse.lsp4j.DocumentRangeFormattingRegistrationOptions
import org.eclipse.lsp4j.DocumentSymbolRegistrationOptions
import org.eclipse.lsp4j.ExecuteCommandRegistrationOptions
import org.eclipse.lsp4j.FileOperationOptions
import org.eclipse.lsp4j.FoldingRangeProviderOptions
import org.eclipse.lsp4j.HoverRegistrationOptions
import org.eclipse.lsp4j.ImplementationRegistrationOptions
import org.eclipse.lsp4j.InlayHintRegistrationOptions
import org.eclipse.lsp4j.InlineValueRegistrationOptions
import org.eclipse.lsp4j.LinkedEditingRangeRegistrationOptions
import org.eclipse.lsp4j.MonikerRegistrationOptions
import org.eclipse.lsp4j.NotebookDocumentSyncRegistrationOptions
import org.eclipse.lsp4j.ReferenceRegistrationOptions
import org.eclipse.lsp4j.RenameOptions
import org.eclipse.lsp4j.SelectionRangeRegistrationOptions
import org.eclipse.lsp4j.SemanticTokensWithRegistrationOptions
import org.eclipse.lsp4j.ServerCapabilities
import org.eclipse.lsp4j.SignatureHelpRegistrationOptions
import org.eclipse.lsp4j.TextDocumentChangeRegistrationOptions
import org.eclipse.lsp4j.TextDocumentRegistrationOptions
import org.eclipse.lsp4j.TextDocumentSaveRegistrationOptions
import org.eclipse.lsp4j.TextDocumentSyncKind
import org.eclipse.lsp4j.TextDocumentSyncOptions
import org.eclipse.lsp4j.TypeDefinitionRegistrationOptions
import org.eclipse.lsp4j.TypeHierarchyRegistrationOptions
import org.eclipse.lsp4j.WorkspaceFoldersOptions
import org.eclipse.lsp4j.WorkspaceServerCapabilities
import org.eclipse.lsp4j.WorkspaceSymbolRegistrationOptions
import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * The requests and notifications which a server can register, as of LSP 3.17.
 */
object ServerRequests {
    /**
     * The list is built on the first call and reused afterwards; it holds the TextDocument
     * requests, then the Workspace ones, then the NotebookDocument ones, each in declaration
     * order.
     */
    fun getAllRegistered(): List<ServerRequest<*>> = registered

    /**
     * Naming TextDocument, Workspace and NotebookDocument here initializes each object, which runs
     * every request(...) initializer before its requests list is read. Without that the lists
     * could still be empty or partly filled.
     */
    private val registered by lazy { listOf(TextDocument, Workspace, NotebookDocument).flatMap { it.requests } }

    /**
     * A group of requests; [getAllRegistered] returns every request which a group declares.
     */
    abstract class Group {
        /**
         * The base class initializes this list before a subclass's property initializers run, so
         * it already exists when request appends to it. Only request adds entries, and nothing
         * removes them.
         */
        internal val requests = mutableListOf<ServerRequest<*>>()

        /**
         * The parameter order differs from ServerRequest's constructor, which takes
         * registrationMethod third, so the call below passes the values in the constructor's
         * order. Leaving out staticCapability means the request never has a static capability.
         */
        protected fun <D> request(
            method: String,
            dynamicOptionsType: Class<D>?,
            staticCapability: (Any) -> Any? = { null },
            registrationMethod: String = method,
        ) = ServerRequest(method, dynamicOptionsType, registrationMethod, staticCapability).also { requests += it }
    }

    /**
     * Every entry here except didChange reads its static value from ServerCapabilities through
     * server { }.
     */
    object TextDocument : Group() {
        /**
         * openClose is a Boolean. convertStaticOptions turns true into an empty
         * TextDocumentRegistrationOptions and false into null.
         */
        val didOpen = request("textDocument/didOpen", TextDocumentRegistrationOptions::class.java, server { syncOptions()?.openClose })
        /**
         * Example: textDocumentSync 2 (Incremental) becomes, through syncOptions, options with
         * change = Incremental, and then TextDocumentChangeRegistrationOptions(Incremental).
         */
        val didChange = request("textDocument/didChange", TextDocumentChangeRegistrationOptions::class.java, server {
            // A None kind is dropped, so such a server has no static didChange options. The
            // wrapped object already is a TextDocumentChangeRegistrationOptions, so
            // convertStaticOptions casts it instead of converting it through JSON.
            syncOptions()?.change?.takeIf { it != TextDocumentSyncKind.None }?.let { TextDocumentChangeRegistrationOptions(it) }
        })
        val didClose = request("textDocument/didClose", TextDocumentRegistrationOptions::class.java, server { syncOptions()?.openClose })
        /**
         * save is an Either. convertStaticOptions unwraps it, so a bare sync kind, which
         * syncOptions turns into Either.forLeft(true), gives empty
         * TextDocumentSaveRegistrationOptions.
         */
        val didSave = request("textDocument/didSave", TextDocumentSaveRegistrationOptions::class.java, server { syncOptions()?.save })
        /**
         * syncOptions sets willSave and willSaveWaitUntil only when the server sent full options.
         * A bare sync kind leaves them null, so these two requests then get no static options.
         */
        val willSave = request("textDocument/willSave", TextDocumentRegistrationOptions::class.java, server { syncOptions()?.willSave })
        val willSaveWaitUntil = request("textDocument/willSaveWaitUntil", TextDocumentRegistrationOptions::class.java, server { syncOptions()?.willSaveWaitUntil })
        val completion = request("textDocument/completion", CompletionRegistrationOptions::class.java, server { completionProvider })
        /**
         * Example: "hoverProvider": true gives an empty HoverRegistrationOptions, and false gives
         * no options.
         */
        val hover = request("textDocument/hover", HoverRegistrationOptions::class.java, server { hoverProvider })
        val signatureHelp = request("textDocument/signatureHelp", SignatureHelpRegistrationOptions::class.java, server { signatureHelpProvider })
        val declaration = request("textDocument/declaration", DeclarationRegistrationOptions::class.java, server { declarationProvider })
        val definition = request("textDocument/definition", DefinitionRegistrationOptions::class.java, server { definitionProvider })
        val typeDefinition = request("textDocument/typeDefinition", TypeDefinitionRegistrationOptions::class.java, server { typeDefinitionProvider })
        val implementation = request("textDocument/implementation", ImplementationRegistrationOptions::class.java, server { implementationProvider })
        val references = request("textDocument/references", ReferenceRegistrationOptions::class.java, server { referencesProvider })
        val documentHighlight = request("textDocument/documentHighlight", DocumentHighlightRegistrationOptions::class.java, server { documentHighlightProvider })
        val documentSymbol = request("textDocument/documentSymbol", DocumentSymbolRegistrationOptions::class.java, server { documentSymbolProvider })
        val codeAction = request("textDocument/codeAction", CodeActionRegistrationOptions::class.java, server { codeActionProvider })
        val codeLens = request("textDocument/codeLens", CodeLensRegistrationOptions::class.java, server { codeLensProvider })
        val documentLink = request("textDocument/documentLink", DocumentLinkRegistrationOptions::class.java, server { documentLinkProvider })
        val documentColor = request("textDocument/documentColor", ColorProviderOptions::class.java, server { colorProvider })
        val formatting = request("textDocument/formatting", DocumentFormattingRegistrationOptions::class.java, server { documentFormattingProvider })
        val rangeFormatting = request("textDocument/rangeFormatting", DocumentRangeFormattingRegistrationOptions::class.java, server { documentRangeFormattingProvider })
        val onTypeFormatting = request("textDocument/onTypeFormatting", DocumentOnTypeFormattingRegistrationOptions::class.java, server { documentOnTypeFormattingProvider })
        val rename = request("textDocument/rename", RenameOptions::class.java, server { renameProvider })
        val foldingRange = request("textDocument/foldingRange", FoldingRangeProviderOptions::class.java, server { foldingRangeProvider })
        val selectionRange = request("textDocument/selectionRange", SelectionRangeRegistrationOptions::class.java, server { selectionRangeProvider })
        val linkedEditingRange = request("textDocument/linkedEditingRange", LinkedEditingRangeRegistrationOptions::class.java, server { linkedEditingRangeProvider })
        val prepareCallHierarchy = request("textDocument/prepareCallHierarchy", CallHierarchyRegistrationOptions::class.java, server { callHierarchyProvider })
        val prepareTypeHierarchy = request("textDocument/prepareTypeHierarchy", TypeHierarchyRegistrationOptions::class.java, server { typeHierarchyProvider })
        /**
         * The three semantic token requests share one registrationMethod and one static reader.
         * They differ only in method, so one registration or one semanticTokensProvider serves all
         * three.
         */
        val semanticTokensFull = request("textDocument/semanticTokens/full", SemanticTokensWithRegistrationOptions::class.java, server { semanticTokensProvider }, "textDocument/semanticTokens")
        val semanticTokensFullDelta = request("textDocument/semanticTokens/full/delta", SemanticTokensWithRegistrationOptions::class.java, server { semanticTokensProvider }, "textDocument/semanticTokens")
        val semanticTokensRange = request("textDocument/semanticTokens/range", SemanticTokensWithRegistrationOptions::class.java, server { semanticTokensProvider }, "textDocument/semanticTokens")
        val moniker = request("textDocument/moniker", MonikerRegistrationOptions::class.java, server { monikerProvider })
        val inlineValue = request("textDocument/inlineValue", InlineValueRegistrationOptions::class.java, server { inlineValueProvider })
        val inlayHint = request("textDocument/inlayHint", InlayHintRegistrationOptions::class.java, server { inlayHintProvider })
        val diagnostic = request("textDocument/diagnostic", DiagnosticRegistrationOptions::class.java, server { diagnosticProvider })
    }

    /**
     * symbol and executeCommand read the top-level ServerCapabilities. workspaceFolders and the
     * file operations read WorkspaceServerCapabilities and yield null for any other holder.
     */
    object Workspace : Group() {
        /**
         * The type argument is explicit because a null options class gives Kotlin nothing to infer
         * D from. With no options type, convertStaticOptions returns null for every static value.
         */
        val didChangeConfiguration = request<Any>("workspace/didChangeConfiguration", null)
        /**
         * There is no static reader here, so only a dynamic registration can give this request
         * options.
         */
        val didChangeWatchedFiles = request("workspace/didChangeWatchedFiles", DidChangeWatchedFilesRegistrationOptions::class.java)
        val symbol = request("workspace/symbol", WorkspaceSymbolRegistrationOptions::class.java, server { workspaceSymbolProvider })
        val executeCommand = request("workspace/executeCommand", ExecuteCommandRegistrationOptions::class.java, server { executeCommandProvider })
        /**
         * Given a ServerCapabilities holder instead of WorkspaceServerCapabilities, this yields
         * null because of the as? cast in workspace().
         */
        val workspaceFolders = request("workspace/workspaceFolders", WorkspaceFoldersOptions::class.java, workspace { workspaceFolders })
        val didChangeWorkspaceFolders = request<Any>("workspace/didChangeWorkspaceFolders", null)
        /**
         * fileOperations may be absent. The safe call then yields null rather than throwing.
         */
        val willCreateFiles = request("workspace/willCreateFiles", FileOperationOptions::class.java, workspace { fileOperations?.willCreate })
        val didCreateFiles = request("workspace/didCreateFiles", FileOperationOptions::class.java, workspace { fileOperations?.didCreate })
        val willRenameFiles = request("workspace/willRenameFiles", FileOperationOptions::class.java, workspace { fileOperations?.willRename })
        val didRenameFiles = request("workspace/didRenameFiles", FileOperationOptions::class.java, workspace { fileOperations?.didRename })
        val willDeleteFiles = request("workspace/willDeleteFiles", FileOperationOptions::class.java, workspace { fileOperations?.willDelete })
        val didDeleteFiles = request("workspace/didDeleteFiles", FileOperationOptions::class.java, workspace { fileOperations?.didDelete })
    }

    /**
     * The four notebook notifications are registered together under notebookDocument/sync and all
     * read notebookDocumentSync.
     */
    object NotebookDocument : Group() {
        val didOpen = request("notebookDocument/didOpen", NotebookDocumentSyncRegistrationOptions::class.java, server { notebookDocumentSync }, "notebookDocument/sync")
        val didChange = request("notebookDocument/didChange", NotebookDocumentSyncRegistrationOptions::class.java, server { notebookDocumentSync }, "notebookDocument/sync")
        val didSave = request("notebookDocument/didSave", NotebookDocumentSyncRegistrationOptions::class.java, server { notebookDocumentSync }, "notebookDocument/sync")
        val didClose = request("notebookDocument/didClose", NotebookDocumentSyncRegistrationOptions::class.java, server { notebookDocumentSync }, "notebookDocument/sync")
    }
}

/**
 * The as? cast makes the reader return null for any holder that isn't a ServerCapabilities, so
 * each request answers only for the holder type it was declared with.
 */
private fun server(read: ServerCapabilities.() -> Any?): (Any) -> Any? = { (it as? ServerCapabilities)?.read() }

/**
 * This mirrors server() for WorkspaceServerCapabilities and returns null for any other holder.
 */
private fun workspace(read: WorkspaceServerCapabilities.() -> Any?): (Any) -> Any? = { (it as? WorkspaceServerCapabilities)?.read() }

/**
 * A sync kind alone stands for open and close notifications, changes of that kind and saves without text.
 */
private fun ServerCapabilities.syncOptions(): TextDocumentSyncOptions? = textDocumentSync?.map({ kind ->
    if (kind == TextDocumentSyncKind.None) null
    else TextDocumentSyncOptions().apply { openClose = true; change = kind; save = Either.forLeft(true) }
}, { it })
