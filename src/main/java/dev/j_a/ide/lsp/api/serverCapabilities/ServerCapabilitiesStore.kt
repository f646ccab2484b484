package dev.j_a.ide.lsp.api.serverCapabilities

import org.eclipse.lsp4j.ServerCapabilities

/**
 * Static and dynamically registered capabilities of a language server.
 */
interface ServerCapabilitiesStore {
    /**
     * Capabilities that the server sent in its response to `initialize`.
     */
    val staticCapabilities: ServerCapabilities

    /**
     * Example.kt calls init with the static capabilities first. It then calls register and
     * unregister with a registration's ID and method, and reads each file's options through get.
     */
    fun isEmpty(): Boolean

    /**
     * Stores the server's static capabilities.
     */
    fun init(capabilities: ServerCapabilities)

    /**
     * Adds a registration of `client/registerCapability`. [options] may be JSON, a typed object or null.
     */
    fun register(id: String?, method: String, options: Any?)

    /**
     * Removes a registration of `client/unregisterCapability`.
     */
    fun unregister(id: String, method: String)

    /**
     * Returns the registrations of the capability which serves [capability].
     */
    fun <D : Any> get(capability: ServerRequest<D>): Registrations<D>

    /**
     * Adds a listener which is notified when the registrations of [request] change.
     */
    fun addListener(request: ServerRequest<*>, listener: ServerCapabilitiesListener)
}
