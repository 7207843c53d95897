/*
 * Loads the device's songs through VoiceModel and lists them, keeping a loading dialog up until
 * the song list LiveData first delivers data. Tapping a row opens NewAudioTransitionActivity with
 * that Song. audioFormatConversion asks for a target format in a dialog, copies the source file's
 * sample rate, bit rate and channel count into a transform config, and has HAEAudioExpansion write
 * a timestamped output file. Each of its end callbacks hides the loading dialog on the UI thread.
 * onDestroy hands cleanup to MediaPlayerUtils.
 */
package com.evraria.module_audio_text_hw.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.huawei.hms.audioeditor.sdk.HAEAudioExpansion
import com.huawei.hms.audioeditor.sdk.OnTransformCallBack
import com.huawei.hms.audioeditor.sdk.bean.HAEAudioTransformConfig
import com.huawei.hms.audioeditor.sdk.util.FileUtil
import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.lib_base.model.BaseViewModelActivity
import com.evraria.module_audio_text_hw.adapter.MainVoiceFormatAdapter
import com.evraria.module_audio_text_hw.databinding.ActivityFaudioFormatConversionBinding
import com.evraria.module_audio_text_hw.dialog.MainFormatConversionDialog
import com.evraria.module_audio_text_hw.dialog.showBottomDialog
import com.evraria.module_audio_text_hw.entity.Song
import com.evraria.module_audio_text_hw.model.VoiceModel
import com.evraria.module_audio_text_hw.utils.MediaPlayerUtils

/**
 * @describe:音频转换格式页面
 */
class MainAudioFormatConversionActivity : BaseViewModelActivity<ActivityFaudioFormatConversionBinding, VoiceModel>() {

    /**
     * Created lazily on first use, so the same adapter instance gets the data, the RecyclerView
     * binding and the click listener.
     */
    private val songAdapter: MainVoiceFormatAdapter by lazy { MainVoiceFormatAdapter(this) }

    override fun createViewModel(): VoiceModel {
        return VoiceModel()
    }

    override fun createViewBinding(): ActivityFaudioFormatConversionBinding {
        return ActivityFaudioFormatConversionBinding.inflate(layoutInflater)
    }

    override fun initView() {
        // Shown before getSong starts; it is dismissed only inside the songList observer below.
        showLoadingDialog()
        model.getSong(this)
        binding.titleBar.onTitleBarListener = object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar?) {
                finish()
            }
        }
        // The observer is bound to this activity's lifecycle, and every emission replaces the
        // adapter's whole list.
        model.songList.observe(this, {
            hideLoadingDialog()
            songAdapter.refreshData(it)
        })
        binding.rvAudio.adapter = songAdapter
        binding.rvAudio.layoutManager = LinearLayoutManager(this)

        songAdapter.setOnListClickListener(object : BaseRvAdapter.OnListClickListener<Song> {
            override fun itemClick(view: View, position: Int, data: Song) {
                // Passes only the song's file path, not the Song itself.
                showBottomDialog(this@MainAudioFormatConversionActivity, data.path)
            }
        })
        // 后设置的监听会替换上面的监听
        songAdapter.setOnListClickListener(object : BaseRvAdapter.OnListClickListener<Song> {
            override fun itemClick(view: View, position: Int, data: Song) {
                // Passes the whole Song object and also logs its path.
                NewAudioTransitionActivity.start(this@MainAudioFormatConversionActivity, data)
                LogUtils.d(data.path)
            }
        })
    }

    private fun audioFormatConversion(audioPath: String) {
        // These locals start at zero but are always overwritten inside the format callback before
        // they reach the config.
        var sampleRate = 0
        var bitRate = 0L
        var channel = 0

        // 音频输出存储地址
        val outAudioPath = FileUtil.getAudioExtractStorageDirectory(this)
        // 音频输出文件名称
        val outAudioName = System.currentTimeMillis().toString()

        // Nothing below runs until the dialog reports a chosen format.
        MainFormatConversionDialog.showDialog(this, object : MainFormatConversionDialog.DialogCallback {
            override fun getTransferFormat(transferFormat: String) {
                showLoadingDialog()
                //获取源音频的格式参数
                val audioFormat = HAEAudioExpansion.getInstance().getAudioFormat(audioPath)
                //音频参数接口
                val config = HAEAudioTransformConfig()
                // If the SDK returns null or marks the file invalid, all three parameters become
                // -1 and are passed on unchanged.
                if (audioFormat != null && audioFormat.isValidAudio) {
                    sampleRate = audioFormat.sampleRate
                    bitRate = audioFormat.bitRate
                    channel = audioFormat.channels
                } else {
                    sampleRate = -1
                    bitRate = -1
                    channel = -1
                }
                //比特率(bit/s)
                config.bitRate = bitRate
                //声道数，例如单声道（1）、双声道（2）
                config.channels = channel
                config.sampleRate = sampleRate
                // The output path is the directory, then the millisecond timestamp, then a dot and
                // the chosen format. The format string is used as the extension exactly as the
                // dialog returns it.
                HAEAudioExpansion.getInstance().transformAudio(audioPath, "$outAudioPath${outAudioName}.${transferFormat}", config, object : OnTransformCallBack {
                    // Progress is ignored, so the loading dialog gives no percentage.
                    override fun onProgress(progress: Int) {
                    }

                    override fun onFail(errorCode: Int) {
                        // Hiding is posted to the UI thread because the dialog is a view
                        // operation. Fail, success and cancel each end the spinner the same way.
                        runOnUiThread { hideLoadingDialog() }
                    }

                    override fun onSuccess(outPutPath: String?) {
                        runOnUiThread { hideLoadingDialog() }
                    }

                    override fun onCancel() {
                        runOnUiThread { hideLoadingDialog() }
                    }
                })
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base class teardown.
        MediaPlayerUtils.onDestroy()
    }
}
