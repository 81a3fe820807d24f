// Replaces com.aliyun.qupai.editor.impl.AliyunEditorFactory (Aliyun short-video SDK, not served).
// Plain stand-in, not rebuilt: opens the project file written by the stand-in importer or recorder.
package com.aliyun.qupai.editor.impl

import android.net.Uri
import com.aliyun.editor.EditorCallBack
import com.aliyun.qupai.editor.AliyunIEditor
import com.aliyun.qupai.import_core.AliyunProject
import java.io.File

object AliyunEditorFactory {
    @JvmStatic
    fun creatAliyunEditor(projectUri: Uri, callback: EditorCallBack) =
        AliyunIEditor(AliyunProject.read(File(projectUri.path!!)), callback)
}
