package dev.j_a.ide.lsp.api.serverCapabilities

import dev.j_a.ide.lsp.api.json.LanguageServerGson
import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * A request or notification which a server can register with `client/registerCapability`.
 *
 * @param method LSP method of the request or notification
 * @param dynamicOptionsType lsp4j's type of the registration options, null if the method has none
 * @param registrationMethod method the server registers it under, for example `textDocument/semanticTokens`
 * for `textDocument/semanticTokens/full`
 * @param staticCapability reads the static capability from lsp4j's ServerCapabilities or
 * WorkspaceServerCapabilities, null if the holder has none
 */
class ServerRequest<D>(
    val method: String,
    val dynamicOptionsType: Class<D>?,
    val registrationMethod: String = method,
    private val staticCapability: (Any) -> Any? = { null },
) {
    // The holder is either ServerCapabilities or WorkspaceServerCapabilities. The readers in
    // ServerRequests return null for the other type, so either holder may be passed.
    fun getStaticServerCapabilities(holder: Any): Any? = staticCapability(holder)

    /**
     * Turns a static capability into options: `true` gives empty options of [dynamicOptionsType], `false` gives
     * none, an options object gives the same options as [dynamicOptionsType].
     */
    fun convertStaticOptions(staticOptions: Any): D? = when {
        // Converts whichever side of the Either is set, for example the Boolean or the options of
        // hoverProvider.
        staticOptions is Either<*, *> -> staticOptions.get()?.let { convertStaticOptions(it) }
        // For true, the options type needs a public no-argument constructor, otherwise
        // getConstructor throws. Without an options type, true gives null.
        staticOptions is Boolean -> if (staticOptions) dynamicOptionsType?.getConstructor()?.newInstance() else null
        // Options already of the target type are returned as they are.
        dynamicOptionsType?.isInstance(staticOptions) == true -> dynamicOptionsType.cast(staticOptions)
        else -> dynamicOptionsType?.let {
            // Other options objects are copied through a JSON tree. Gson leaves out fields the
            // target type lacks.
            LanguageServerGson.defaultGson.run { fromJson(toJsonTree(staticOptions), it) }
        }
    }
}
