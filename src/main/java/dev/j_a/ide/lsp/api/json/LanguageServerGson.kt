package dev.j_a.ide.lsp.api.json

import com.google.gson.Gson
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler

/**
 * Gson instances which read and write lsp4j's types as lsp4j does on the wire.
 */
object LanguageServerGson {
    /**
     * Gson of lsp4j's [MessageJsonHandler], with its type adapters for `Either` and enums.
     */
    val defaultGson: Gson = MessageJsonHandler(emptyMap()).gson
}
