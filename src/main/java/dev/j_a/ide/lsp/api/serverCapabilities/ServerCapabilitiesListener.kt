package dev.j_a.ide.lsp.api.serverCapabilities

/**
 * A fun interface, so a lambda can be passed to addListener.
 */
fun interface ServerCapabilitiesListener {
    /**
     * Called after the registrations of [method] changed in [store].
     */
    fun serverCapabilitiesChanged(store: ServerCapabilitiesStore, method: String)
}
