// Stand-in for the IntelliJ Platform annotation com.intellij.util.concurrency.annotations.RequiresReadLock.
package com.intellij.util.concurrency.annotations

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
annotation class RequiresReadLock
