/*
 * A list dialog offering mp3, wav and flac that passes the picked name to a callback;
 * showBottomDialog pins it to the bottom and converts the file to the picked format.
 */
package com.evraria.module_audio_text_hw.dialog

import android.app.Activity
import android.view.Gravity
import androidx.appcompat.app.AlertDialog
import com.evraria.lib_base.model.BaseViewModelActivity
import com.evraria.module_audio_text_hw.activity.NewAudioTransitionActivity

object MainFormatConversionDialog {

    private val FORMATS = arrayOf("mp3", "wav", "flac")

    fun showDialog(activity: Activity, callback: DialogCallback): AlertDialog =
        AlertDialog.Builder(activity).setTitle("选择转换格式")
            .setItems(FORMATS) { _, which -> callback.getTransferFormat(FORMATS[which]) }
            .show()

    fun interface DialogCallback {
        fun getTransferFormat(transferFormat: String)
    }
}

/** Converts the file at [path] to the format picked in a dialog at the bottom of the screen. */
fun showBottomDialog(activity: BaseViewModelActivity<*, *>, path: String) {
    // The window exists once show has run, so gravity is set on the returned dialog.
    MainFormatConversionDialog.showDialog(activity) { NewAudioTransitionActivity.convert(activity, path, it) }
        .window?.setGravity(Gravity.BOTTOM)
}
