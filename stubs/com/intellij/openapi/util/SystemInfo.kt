// Stand-in for the IntelliJ Platform class com.intellij.openapi.util.SystemInfo.
package com.intellij.openapi.util

object SystemInfo {
    @JvmField
    val isWindows: Boolean = System.getProperty("os.name").startsWith("Windows")
}
