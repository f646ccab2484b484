// Stand-in for the IntelliJ Platform class com.intellij.openapi.diagnostic.Logger: writes to stderr.
package com.intellij.openapi.diagnostic

class Logger private constructor(private val category: String) {
    companion object {
        @JvmStatic
        fun getInstance(category: String): Logger = Logger(category)
    }

    /**
     * Always prints here; the IntelliJ Logger drops debug unless enabled.
     */
    fun debug(message: String, t: Throwable? = null) = log("DEBUG", message, t)

    fun warn(message: String, t: Throwable? = null) = log("WARN", message, t)

    fun error(message: String) = log("ERROR", message, null)

    private fun log(level: String, message: String, t: Throwable?) {
        System.err.println("$level [$category] $message")
        t?.printStackTrace()
    }
}
