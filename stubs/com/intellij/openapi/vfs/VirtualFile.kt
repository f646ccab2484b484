// Stand-in for the IntelliJ Platform class com.intellij.openapi.vfs.VirtualFile: a file or folder on
// the local disk, handed out by LocalFileSystem.
package com.intellij.openapi.vfs

import java.nio.file.Files
import java.nio.file.Path

class VirtualFile internal constructor(private val nioPath: Path) {
    /** The absolute path, with '/' as separator. */
    val path: String get() = nioPath.toString().replace('\\', '/')
    val isDirectory: Boolean get() = Files.isDirectory(nioPath)

    fun toNioPath(): Path = nioPath

    override fun toString(): String = path
}
