/*
 * Opens PictureSelector's gallery to pick one audio file and hands the result to the callback; a
 * cancel calls nothing.
 */
package com.picture.select

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia

fun FragmentActivity.selectAudio(picked: (ArrayList<LocalMedia>) -> Unit) {
    lateinit var launcher: ActivityResultLauncher<Intent>
    // Registered per call under a unique key with no lifecycle owner; the callback unregisters it,
    // so each launcher serves one pick.
    launcher = activityResultRegistry.register(
        "select_audio_${System.nanoTime()}", ActivityResultContracts.StartActivityForResult()
    ) {
        launcher.unregister()
        if (it.resultCode == Activity.RESULT_OK) picked(PictureSelector.obtainSelectorList(it.data))
    }
    PictureSelector.create(this).openGallery(SelectMimeType.ofAudio())
        .setSelectionMode(SelectModeConfig.SINGLE)
        .forResult(launcher)
}
