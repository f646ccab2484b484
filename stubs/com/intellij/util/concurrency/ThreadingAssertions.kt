// Stand-in for the IntelliJ Platform class com.intellij.util.concurrency.ThreadingAssertions: there is
// no read lock here, so the assertion does nothing.
package com.intellij.util.concurrency

object ThreadingAssertions {
    /**
     * The platform throws here without read access.
     */
    @JvmStatic
    fun assertReadAccess() {
    }
}
