// Stand-in for the IntelliJ Platform class com.intellij.openapi.fileEditor.FileDocumentManager: loads
// a file's text into one document per file and knows the file of each document it handed out.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files
import java.util.concurrent.ConcurrentHashMap

class FileDocumentManager private constructor() {
    private val documents = ConcurrentHashMap<VirtualFile, Document>()

    companion object {
        private val instance = FileDocumentManager()

        @JvmStatic
        fun getInstance(): FileDocumentManager = instance
    }

    /**
     * Only folders give null; the platform also rejects binaries.
     */
    fun getDocument(file: VirtualFile): Document? =
        if (file.isDirectory) null
        else documents.computeIfAbsent(file) { DocumentImpl(Files.readString(it.toNioPath())) }

    fun getFile(document: Document): VirtualFile? = documents.entries.firstOrNull { it.value === document }?.key
}
