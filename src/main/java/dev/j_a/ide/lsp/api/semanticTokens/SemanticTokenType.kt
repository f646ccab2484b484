package dev.j_a.ide.lsp.api.semanticTokens

/**
 * A token type of a server's semantic tokens legend.
 */
interface SemanticTokenType {
    /**
     * Name of the type in the legend, for example `namespace`.
     */
    val typeName: String
}

/**
 * Token types which LSP predefines; [get] resolves any other name to a [Custom] type.
 */
enum class SemanticTokenTypes(override val typeName: String) : SemanticTokenType {
    Namespace("namespace"), Type("type"), Class("class"), Enum("enum"), Interface("interface"), Struct("struct"),
    TypeParameter("typeParameter"), Parameter("parameter"), Variable("variable"), Property("property"),
    EnumMember("enumMember"), Event("event"), Function("function"), Method("method"), Macro("macro"),
    /**
     * The entry String hides kotlin.String inside this enum, which is why Custom and get spell out
     * kotlin.String.
     */
    Keyword("keyword"), Modifier("modifier"), Comment("comment"), String("string"), Number("number"),
    Regexp("regexp"), Operator("operator"), Decorator("decorator");

    data class Custom(override val typeName: kotlin.String) : SemanticTokenType

    companion object {
        /**
         * associateBy keeps the last entry for a name, so type names must stay unique.
         */
        private val byName = entries.associateBy { it.typeName }

        /**
         * The lookup is case-sensitive. An unknown name becomes a Custom, which compares by name,
         * so two lookups of "label" are equal.
         */
        fun get(name: kotlin.String): SemanticTokenType = byName[name] ?: Custom(name)
    }
}
