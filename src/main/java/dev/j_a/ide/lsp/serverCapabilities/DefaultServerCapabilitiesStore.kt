/*
 * Keeps the capabilities a language server offers, keyed by registration method, merging the
 * static capabilities passed to init with dynamic registrations that arrive later. init must run
 * first: it stores the ServerCapabilities and turns each known request's static options, at top
 * level and under workspace, into stored items. The public register parses JSON or typed options
 * and a document selector, stores an item through the private register, then notifies that
 * method's listeners; unregister removes by id and notifies too. get hands out the stored options
 * with filters for one request, sharing one empty instance when nothing is registered.
 */
package dev.j_a.ide.lsp.serverCapabilities

import com.google.common.collect.ListMultimap
import com.google.common.collect.MultimapBuilder
import com.google.common.collect.Multimaps
import com.google.common.collect.SetMultimap
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import dev.j_a.ide.lsp.LspCoreLogger
import dev.j_a.ide.lsp.api.json.LanguageServerGson
import dev.j_a.ide.lsp.api.serverCapabilities.Registrations
import dev.j_a.ide.lsp.api.serverCapabilities.ServerCapabilitiesListener
import dev.j_a.ide.lsp.api.serverCapabilities.ServerCapabilitiesStore
import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequest
import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequests
import dev.j_a.ide.lsp.lsp4j.ExtendedDocumentFilter
import dev.j_a.ide.lsp.util.getMethodValue
import org.eclipse.lsp4j.DocumentFilter
import org.eclipse.lsp4j.ServerCapabilities
import org.eclipse.lsp4j.TextDocumentRegistrationOptions
import org.eclipse.lsp4j.WorkspaceFoldersOptions
import org.eclipse.lsp4j.jsonrpc.messages.Either

class DefaultServerCapabilitiesStore : ServerCapabilitiesStore {

    /**
     * Each method keeps its items in insertion order, and an item equal to one already stored
     * (same id and value) is not added a second time.
     */
    private val methodRegistrations: SetMultimap<String, RegistrationItem> =
        Multimaps.synchronizedSetMultimap<String, RegistrationItem>(
            MultimapBuilder.hashKeys().linkedHashSetValues().build<String, RegistrationItem>()
        )
    /**
     * A plain, unsynchronized list multimap, so a listener added twice is notified twice.
     */
    private val registrationListeners: ListMultimap<String, ServerCapabilitiesListener> =
        MultimapBuilder.hashKeys().arrayListValues().build<String, ServerCapabilitiesListener>()

    /**
     * Set only by init; reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit override var staticCapabilities: ServerCapabilities
        private set

    /**
     * True only when no method has any registration, static or dynamic.
     */
    override fun isEmpty(): Boolean {
        return methodRegistrations.isEmpty()
    }

    override fun init(capabilities: ServerCapabilities) {
        staticCapabilities = capabilities
        registerFromStaticOptions(capabilities)
        // The workspace section holds its own static options, so it is scanned as a second holder;
        // a null workspace is skipped.
        registerFromStaticOptions(capabilities.workspace)
    }

    private fun registerFromStaticOptions(holder: Any?) {
        if (holder == null) {
            return
        }
        // Every registered request is checked against the holder; a null static capability or null
        // converted options stores nothing.
        for (request in ServerRequests.getAllRegistered()) {
            val staticServerCapabilities = request.getStaticServerCapabilities(holder)
            if (staticServerCapabilities != null) {
                val options = request.convertStaticOptions(staticServerCapabilities)
                if (options != null) {
                    // The id comes from a getId method on the capability or, for an Either, on its
                    // left and then its right side; it stays null when none of these yields one.
                    val id = staticServerCapabilities.javaClass.getMethodValue<String>(staticServerCapabilities, "getId")
                        ?: (staticServerCapabilities as? Either<*, *>)?.left?.let { it.javaClass.getMethodValue<String>(it, "getId") }
                        ?: (staticServerCapabilities as? Either<*, *>)?.right?.let { it.javaClass.getMethodValue<String>(it, "getId") }
                    val textDocumentRegistrationOptions = staticServerCapabilities as? TextDocumentRegistrationOptions
                    // The four-argument private overload stores the item directly and notifies no
                    // listeners.
                    register(
                        id,
                        request.registrationMethod,
                        options,
                        textDocumentRegistrationOptions?.documentSelector,
                    )
                }

                // Workspace folder options also carry a change notification id when the left side
                // is set, and that id registers didChangeWorkspaceFolders.
                if (options is WorkspaceFoldersOptions) {
                    val id = options.changeNotifications?.left
                    if (id != null) {
                        // Three arguments select the public register, so empty options are built
                        // from the request's options type and listeners are notified.
                        register(
                            id,
                            ServerRequests.Workspace.didChangeWorkspaceFolders.registrationMethod,
                            null,
                        )
                    }
                }
            }
        }
    }

    override fun register(
        id: String?,
        method: String,
        options: Any?,
    ) {
        // Sanity checks
        assert(id == null || id.isNotEmpty())
        assert(method.isNotEmpty())

        val request = ServerRequests.getAllRegistered()
            .firstOrNull { it.registrationMethod == method }
        // A method that no registered request declares is logged and dropped, so nothing is stored
        // or notified.
        if (request == null) {
            LspCoreLogger.warn("Unsupported server capability: $method")
            return
        }

        // Parse the options; the document selector is parsed separately below
        val parsedOptions: Any? = when {
            // The branches run in this order: JSON is parsed into the request's options type, an
            // instance already of that type is kept, any other object is dropped with a warning,
            // and null gets a new instance from a no-argument constructor, or null if that fails.
            options is JsonObject -> parseRegistrationOptions(request, options)
            request.dynamicOptionsType?.isInstance(options) == true -> options
            options != null -> {
                LspCoreLogger.warn("Unsupported registration options type: $options")
                null
            }
            else -> try {
                request.dynamicOptionsType?.getConstructor()?.newInstance()
            } catch (e: Exception) {
                LspCoreLogger.warn("Failed to create empty options for $method", e)
                null
            }
        }

        val documentFilters: List<DocumentFilter>? =
            when {
                // From JSON, filters are parsed only when a documentSelector key is present;
                // malformed filters give null, which the private register stores as an empty list.
                options is JsonObject && options.has("documentSelector") -> options.get("documentSelector")?.parseDocumentFilters()
                else -> (options as? TextDocumentRegistrationOptions)?.documentSelector
            }

        register(id, method, parsedOptions, documentFilters)
        for (listener in registrationListeners[method]) {
            listener.serverCapabilitiesChanged(this, method)
        }
    }

    private fun register(
        id: String?,
        method: String,
        parsedOptions: Any?,
        documentFilters: List<DocumentFilter>?,
    ) {
        // An explicit id wins; otherwise a getId method on the parsed options may supply one.
        val effectiveId = id ?: parsedOptions?.javaClass?.getMethodValue<String>(parsedOptions, "getId")

        val effectiveDocumentFilters = documentFilters?.map { ExtendedDocumentFilter.of(it) } ?: emptyList()
        methodRegistrations.put(
            method,
            RegistrationItem(
                effectiveId,
                OptionsWithFilters(options = parsedOptions, filters = effectiveDocumentFilters),
            ),
        )
    }

    private fun JsonElement.parseDocumentFilters(): List<DocumentFilter>? {
        return try {
            LanguageServerGson.defaultGson.fromJson(
                this,
                Array<DocumentFilter>::class.java
            ).toList()
        } catch (e: JsonParseException) {
            LspCoreLogger.debug("Failed to parse document filters in $this", e)
            null
        }
    }

    private fun <D> parseRegistrationOptions(request: ServerRequest<D>, json: JsonObject): D? {
        return try {
            // JSON that does not fit the options type gives null options, so the registration is
            // still stored, only without options.
            LanguageServerGson.defaultGson.fromJson(json, request.dynamicOptionsType)
        } catch (e: JsonParseException) {
            null
        }
    }

    override fun unregister(id: String, method: String) {
        LspCoreLogger.debug("Unregistering capability, id: $id, method: $method")
        // Removes every item under the method with this id; listeners are notified even when none
        // matched.
        val removed = methodRegistrations[method].removeIf { it.id == id }
        assert(removed)
        for (listener in registrationListeners[method]) {
            listener.serverCapabilitiesChanged(this, method)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <D : Any> get(capability: ServerRequest<D>): Registrations<D> {
        val registrations = methodRegistrations[capability.registrationMethod]
        // All empty lookups share one immutable instance; the unchecked cast holds because the
        // list is empty. Iterating the synchronized view needs the multimap's lock.
        return when {
            registrations.isEmpty() -> EMPTY_REGISTRATIONS as Registrations<D>
            else -> DefaultRegistrations(synchronized(methodRegistrations) { registrations.map { it.value } } as List<OptionsWithFilters<D>>)
        }
    }

    override fun addListener(request: ServerRequest<*>, listener: ServerCapabilitiesListener) {
        // Keyed by registrationMethod, as register and unregister notify under it.
        registrationListeners[request.registrationMethod].add(listener)
    }

    /**
     * Items compare by id and value, which the set values use to drop duplicates.
     */
    private data class RegistrationItem(
        val id: String?,
        val value: OptionsWithFilters<*>,
    )

    private companion object {
        private val EMPTY_REGISTRATIONS = DefaultRegistrations<Any>(emptyList())
    }
}
