/*
 * Converts the Song passed as the SONG extra into a format picked from a list, with the HMS audio
 * editor. convert is shared with the bottom dialog: it shows the loading dialog, starts an
 * asynchronous transform and, from its callbacks, hides the dialog and toasts the outcome on the
 * UI thread.
 */
package com.evraria.module_audio_text_hw.activity

import android.content.Context
import android.content.Intent
import com.evraria.lib_base.model.BaseViewModel
import com.evraria.lib_base.model.BaseViewModelActivity
import com.evraria.module_audio_text_hw.adapter.AudioTransitionAdapter
import com.evraria.module_audio_text_hw.databinding.ActivityNewAudioTransitionBinding
import com.evraria.module_audio_text_hw.entity.Song
import com.huawei.hms.audioeditor.sdk.HAEAudioExpansion
import com.huawei.hms.audioeditor.sdk.OnTransformCallBack
import com.huawei.hms.audioeditor.sdk.bean.HAEAudioTransformConfig
import com.huawei.hms.audioeditor.sdk.util.FileUtil

class NewAudioTransitionActivity : BaseViewModelActivity<ActivityNewAudioTransitionBinding, BaseViewModel>() {

    private val formatAdapter by lazy { AudioTransitionAdapter(this) }
    /**
     * Used until a format row is tapped, so converting without a pick gives mp3.
     */
    private var transferFormat = "mp3"

    override fun createViewModel() = BaseViewModel()

    override fun createViewBinding() = ActivityNewAudioTransitionBinding.inflate(layoutInflater)

    override fun initView() {
        // The cast is not nullable, so a missing SONG extra throws here.
        val song = intent.getSerializableExtra("SONG") as Song
        binding.tvName.text = song.name
        binding.rvFormat.adapter = formatAdapter
        formatAdapter.setOnListClickListener { _, _, format -> transferFormat = format }
        binding.tvTransition.setOnClickListener { convert(this, song.path, transferFormat) }
    }

    companion object {
        fun start(context: Context, song: Song) =
            context.startActivity(Intent(context, NewAudioTransitionActivity::class.java).putExtra("SONG", song))

        fun convert(activity: BaseViewModelActivity<*, *>, audioPath: String, transferFormat: String) = with(activity) {
            showLoadingDialog()
            // Reads the source's bit rate, channels and sample rate; when the format is unreadable
            // or not valid audio, each field gets -1.
            val audioFormat = HAEAudioExpansion.getInstance().getAudioFormat(audioPath)?.takeIf { it.isValidAudio }
            val config = HAEAudioTransformConfig()
            config.bitRate = audioFormat?.bitRate ?: -1
            config.channels = audioFormat?.channels ?: -1
            config.sampleRate = audioFormat?.sampleRate ?: -1
            // Named by the current time in ms with the format as extension, so each run writes a
            // new file.
            val outPath = "${FileUtil.getAudioExtractStorageDirectory(this)}${System.currentTimeMillis()}.$transferFormat"
            HAEAudioExpansion.getInstance().transformAudio(audioPath, outPath, config, object : OnTransformCallBack {
                override fun onProgress(progress: Int) {}
                override fun onFail(errorCode: Int) = report("转换失败")
                override fun onSuccess(outPutPath: String?) = report("转换成功：$outPutPath")
                override fun onCancel() = report("转换已取消")

                // The callbacks may come off the main thread, so dialog and toast work is posted
                // to it.
                private fun report(message: String) = runOnUiThread {
                    hideLoadingDialog()
                    toastShort(message)
                }
            })
        }
    }
}
