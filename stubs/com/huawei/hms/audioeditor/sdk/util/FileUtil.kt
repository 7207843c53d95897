// Stand-in for the HMS Audio Editor SDK.
package com.huawei.hms.audioeditor.sdk.util

import android.content.Context
import java.io.File

object FileUtil {
    fun getAudioExtractStorageDirectory(context: Context) =
        (context.getExternalFilesDir(null) ?: context.filesDir).path + File.separator
}
