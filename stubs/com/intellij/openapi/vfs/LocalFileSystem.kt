// Stand-in for the IntelliJ Platform class com.intellij.openapi.vfs.LocalFileSystem: one VirtualFile
// per existing path on disk.
package com.intellij.openapi.vfs

import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

class LocalFileSystem private constructor() {
    private val files = ConcurrentHashMap<Path, VirtualFile>()

    companion object {
        private val instance = LocalFileSystem()

        @JvmStatic
        fun getInstance(): LocalFileSystem = instance
    }

    fun findFileByPath(path: String): VirtualFile? {
        val nioPath = Path.of(path).toAbsolutePath().normalize()
        return if (Files.exists(nioPath)) files.computeIfAbsent(nioPath, ::VirtualFile) else null
    }
}
