// Stand-in for the IntelliJ Platform interface com.intellij.psi.PsiFile.
package com.intellij.psi

import com.intellij.openapi.vfs.VirtualFile

interface PsiFile {
    val virtualFile: VirtualFile?
}
