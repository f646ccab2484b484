// Stand-in for the IntelliJ Platform class com.intellij.openapi.util.TextRange.
package com.intellij.openapi.util

/**
 * No start <= end check here, unlike the platform.
 */
data class TextRange(val startOffset: Int, val endOffset: Int) {
    val isEmpty: Boolean get() = startOffset >= endOffset
}
