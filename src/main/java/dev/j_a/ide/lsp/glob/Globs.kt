package dev.j_a.ide.lsp.glob

import com.intellij.openapi.util.SystemInfo

import java.util.regex.Pattern

/**
 * Utility to parse glob patterns and return a Pattern to match file paths.
 */
internal object Globs {

    /**
     * Regex metacharacters that the fallback branch of toRegexPattern escapes.
     */
    private fun Char.isRegexSpecial(): Boolean {
        return ".?*+()[]\\$^|".contains(this)
    }

    /**
     * Compiles a new Pattern on each call; asMatchPredicate needs the whole path to match, so with
     * isWindows false "*.kt" matches "a.kt" but not "src/a.kt".
     */
    fun isGlobMatching(pattern: String, path: String, isWindows: Boolean = SystemInfo.isWindows, ignoreCase: Boolean = false): Boolean {
        return compilePattern(pattern, isWindows, ignoreCase).asMatchPredicate().test(path)
    }

    fun compilePattern(pattern: String, isWindows: Boolean, ignoreCase: Boolean = false): Pattern {
        // CASE_INSENSITIVE without UNICODE_CASE folds only US-ASCII letters.
        return Pattern.compile(toRegexPattern(pattern, isWindows), if (ignoreCase) Pattern.CASE_INSENSITIVE else 0)
    }

    /**
     * Translates a glob into an anchored regex ("^...$"), so a pattern must match the whole path.
     * Wildcards never cross the separator, which is '\' on Windows and '/' elsewhere; in the regex
     * the Windows separator is escaped.
     */
    internal fun toRegexPattern(globPattern: String, isWindows: Boolean): String {
        // separator.last() is thus the bare backslash on Windows, the character compared against
        // glob characters.
        val separator = if (isWindows) "\\\\" else "/"
        val sb = StringBuilder()
        var i = 0
        // Start index of the current group alternative: 0 outside groups, else the index after '{'
        // or ','. Only there does "**" plus separator become an optional-folder prefix.
        var lastRelevantTokenIdx = 0
        var inGroup = false // currently in {} pattern
        var inBracket = false // currently in [] pattern
        sb.append("^")
        while (i < globPattern.length) {
            try {
                val ch = globPattern[i]
                if (inBracket) {
                    when (ch) {
                        '[' -> {
                            sb.append("\\").append(ch)
                        }
                        ']' -> {
                            // closes both the inner character class and the separator exclusion
                            inBracket = false
                            sb.append("]]")
                        }
                        else -> {
                            sb.append(ch)
                        }
                    }
                } else {
                    when (ch) {
                        '[' -> {
                            // A class becomes a Java intersection with "not the separator", so
                            // with isWindows false "[!a]" yields "[[^/]&&[^a]]". A leading '!' or
                            // '^', '-' or ']' is consumed by the extra i++.
                            inBracket = true
                            // intersect the character class with "anything but the path separator"
                            sb.append("[[^").append(separator).append("]&&").append('[')
                            when {
                                globPattern.lookAhead(i, 1, '!') || globPattern.lookAhead(i, 1, '^') -> {
                                    // negated character class
                                    sb.append('^')
                                    i++
                                }
                                globPattern.lookAhead(i, 1, '-') -> {
                                    // leading '-' is a literal
                                    sb.append("-")
                                    i++
                                }
                                globPattern.lookAhead(i, 1, ']') -> {
                                    // leading ']' is a literal
                                    sb.append("\\]")
                                    i++
                                }
                            }
                        }
                        ']' -> {
                            sb.append(']')
                        }
                        '{' -> {
                            if (inGroup) {
                                sb.append('{')
                            } else {
                                inGroup = true
                                lastRelevantTokenIdx = i + 1
                                // With isWindows false "*.{kt,java}" becomes
                                // "^[^/]*\.(?:(?:kt)|(?:java))$"; a '{' inside an open group stays
                                // a plain character.
                                sb.append("(?:(?:")
                            }
                        }
                        '}' -> {
                            if (inGroup) {
                                inGroup = false
                                lastRelevantTokenIdx = 0
                                sb.append("))")
                            } else {
                                sb.append('}')
                            }
                        }
                        ',' -> {
                            if (inGroup) {
                                lastRelevantTokenIdx = i + 1
                                sb.append(")|(?:")
                            } else {
                                sb.append(',')
                            }
                        }
                        '/' -> {
                            // a trailing "/**" matches the folder itself or anything below it,
                            // "/**/" matches zero or more folders
                            if (globPattern.lookAheadText(i, "**") && globPattern.nextGroupEnd(inGroup, i) == i + 2) {
                                sb.append("(?:|").append(separator).append(".*)")
                                i += 2 // consume next ** characters
                            } else if (globPattern.lookAheadText(i, "**/")) {
                                while (globPattern.lookAheadText(i, "**/")) {
                                    i += 3 // consume next ** and separator
                                }
                                sb.append("(?:|").append(separator).append(".*)").append(separator)
                            } else {
                                sb.append('/')
                            }
                        }
                        '*' -> {
                            when {
                                globPattern.lookAhead(i, 1, '*') -> { // double *
                                    when {
                                        i == lastRelevantTokenIdx && globPattern.lookAhead(i, 2, separator.last()) -> {
                                            i += 2
                                            // collapse repeated "**/" segments
                                            while (globPattern.lookAheadText(i, "**/")) {
                                                i += 3
                                            }
                                            sb.append("(?:|.*").append(separator).append(")")
                                        }
                                        else -> {
                                            // Any other "**" becomes ".*", which crosses
                                            // separators: "a**" matches "a/b/c".
                                            i++
                                            sb.append(".*")
                                        }
                                    }
                                }
                                else -> { // single *
                                    // A single star stays within one path segment.
                                    sb.append("[^").append(separator).append("]*")
                                }
                            }
                        }
                        '?' -> {
                            sb.append("[^").append(separator).append("]")
                        }
                        else -> {
                            // Other characters are literal; metacharacters are escaped so "a.b"
                            // matches only a dot.
                            if (ch.isRegexSpecial()) {
                                sb.append('\\').append(ch)
                            } else {
                                sb.append(ch)
                            }
                        }
                    }
                }
            } finally {
                // Each branch leaves i on the last character it consumed and this step moves past
                // it, so lookahead branches add only the characters they swallowed.
                i++
            }
        }
        sb.append("$")
        return sb.toString()
    }

    private fun String.lookAhead(position: Int, offset: Int, expected: Char): Boolean {
        assert(offset >= 1)
        val next = getOrNull(position + offset)
        return next != null && next == expected
    }

    private fun String.lookAheadText(position: Int, nextText: String): Boolean {
        // Compares the text right after position; running past the end gives false rather than a
        // substring exception.
        return if (position + 1 + nextText.length > length) {
            false
        } else {
            substring(position + 1, position + 1 + nextText.length) == nextText
        }
    }

    // index of the last character of the current group alternative, or of the whole pattern outside of a group
    private fun String.nextGroupEnd(inGroup: Boolean, position: Int): Int {
        // Outside a group, the last index of the glob; inside, the index before the next ',' or
        // else before the next '}'. With neither, -1 becomes -2, which never equals position + 2.
        return when {
            !inGroup -> length - 1
            else -> indexOf(',', position).takeIf { it != -1 }?.minus(1) ?: (indexOf('}', position) - 1)
        }
    }
}
