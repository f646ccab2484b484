/*
 * Pins down how Globs.isGlobMatching matches: ** spans whole folders only, regex metacharacters
 * are literal, and wildcards, classes, braces, case folding and Windows separators behave as the
 * assertions show.
 */
package dev.j_a.ide.lsp.glob

import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GlobsTest {
    /**
     * Each path is checked on its own with isWindows = false. The message names the pattern and
     * the path, so a failure shows which pair broke.
     */
    private fun assertMatches(pattern: String, matching: List<String>, notMatching: List<String>) {
        matching.forEach { assertTrue(Globs.isGlobMatching(pattern, it, isWindows = false), "$pattern ~ $it") }
        notMatching.forEach { assertFalse(Globs.isGlobMatching(pattern, it, isWindows = false), "$pattern !~ $it") }
    }

    @Test
    fun `double star between folders matches whole folders only`() {
        // "a/b" matches because ** may stand for no folder at all. "a/xb" fails because ** can't
        // join text into a segment.
        assertMatches("a/**/b", listOf("a/b", "a/x/b", "a/x/y/b"), listOf("ab", "a/xb"))
        assertMatches("/src/**/*.kt", listOf("/src/a.kt", "/src/x/a.kt"), listOf("/srca.kt", "/src/a.java"))
    }

    @Test
    fun `regex characters are literal`() {
        // \$ is Kotlin's escape for a literal dollar, so the glob holds Foo$Bar, which must match
        // literally rather than as an end anchor.
        assertMatches("**/Foo\$Bar.class", listOf("/x/Foo\$Bar.class"), listOf("/x/FooBar.class"))
        assertMatches("a|b", listOf("a|b"), listOf("a", "b"))
        assertMatches("^x", listOf("^x"), listOf("x"))
    }

    @Test
    fun `wildcards, classes and alternatives`() {
        assertMatches("**/*.kt", listOf("a.kt", "/a/b.kt"), listOf("/a/b.kts"))
        assertMatches("/src/**", listOf("/src", "/src/a/b"), listOf("/srcx"))
        assertMatches("*.{kt,java}", listOf("a.kt", "a.java"), listOf("a.js", "x/a.kt"))
        // The negated class matches one character other than a, and it doesn't match the separator
        // in "/x".
        assertMatches("[!a]x", listOf("bx"), listOf("ax", "/x"))
        assertMatches("a?c", listOf("abc"), listOf("a/c", "ac"))
        assertTrue(Globs.isGlobMatching("*.KT", "a.kt", isWindows = false, ignoreCase = true))
        assertTrue(Globs.isGlobMatching("*.kt", "a.kt", isWindows = true))
        // The Kotlin literal is a\b.kt. With isWindows the test expects the backslash to act as a
        // separator that * doesn't cross.
        assertFalse(Globs.isGlobMatching("*.kt", "a\\b.kt", isWindows = true))
    }
}
